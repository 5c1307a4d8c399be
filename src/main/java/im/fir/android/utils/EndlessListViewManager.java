package im.fir.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

public class EndlessListViewManager  extends LinearLayoutManager {

    private static final int PAGE_SIZE = 10;
    /**
     * Set to true when the callback fires. No further callbacks happen until setLoading(false) is
     * called.
     */
    private boolean loading;
    EndlessListViewManager.OnLastItemVisible listener;

    private int headerCount = 0;
    private int footerCount = 0;
    private int extraItemCount = 0;

    /** Handler that posts the delayed last-item callback */
    private Handler handler;

    /** Runnable result of last item in list becoming visible */
    private Runnable lastItemRunnable = new Runnable() {
        @Override public void run() {
            listener.onLastItemVisible();
        }
    };

    public EndlessListViewManager(Context context) {
        super(context);
        // Callbacks are posted to the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public EndlessListViewManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        handler = new Handler(Looper.getMainLooper());
    }

    /** Call this if we are in the process of loading more data.
     * @param value True, if currently loading more data, false otherwise. */
    public void setLoading(boolean value) {
        loading = value;
    }

    /** Call this if we add header rows. */
    public void setHeaderCount(int count) {
        headerCount = count;
    }

    /** Call this if we add footer rows. */
    public void setFooterCount(int count) {
        footerCount = count;
    }

    /** Sets the listener called when the end of the list is reached. */
    public void setOnLastItemVisibleListener(EndlessListViewManager.OnLastItemVisible listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts data rows only. Both the paging threshold and the last-item window use this
        // reduced count.
        return super.getItemCount() - (headerCount + footerCount);
    }


    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }


    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scroll = super.scrollVerticallyBy(dy, recycler, state);

        // Lists shorter than one page never request more.
        if(getItemCount() >= PAGE_SIZE) {
            fireLastItemVisible();
        }

        return scroll;
    }

    /** Checks whether the first visible item is within the last PAGE_SIZE items and fires the
     * callback to load more results. */
    private void fireLastItemVisible() {
        // Fires when the first visible position lies in the last PAGE_SIZE data rows. With 30
        // rows, that means positions 20..30.
        if(
                findFirstVisibleItemPosition() <= getItemCount() &&
                        findFirstVisibleItemPosition() >= getItemCount() - PAGE_SIZE &&
                        listener != null &&
                        !loading) {

            Log.d("Joed", "Firing onLastItemVisible");
            // Set before notifying, so scrolls that arrive while the load is in progress do not
            // fire again.
            loading = true;
            handler.postDelayed(lastItemRunnable, 10);
        }
    }

    public interface OnLastItemVisible {
        void onLastItemVisible();
    }
}
