/*
 * Jumps a RecyclerView's layout manager back to position 0. scrollToTop skips a null view, while
 * scrollToFirstItem needs a non-null view that has a layout manager.
 */
package im.fir.android.utils;

import android.support.v7.widget.RecyclerView;

public class ListViewUtils {

    private ListViewUtils() {
    }

    public static void scrollToTop(final RecyclerView listView) {
        if (null != listView) {
            scrollToFirstItem(listView);
        }
    }

    public static void scrollToFirstItem(final RecyclerView listView) {
        // scrollToPosition jumps straight to the position without animation.
        listView.getLayoutManager().scrollToPosition(0);
    }
}
