/*
 * Binds the three views that BasePageListFragment needs, looking each one up by its id in the
 * source and casting it to the field's type. findRequiredView is given a field description, so a
 * missing id can be reported by field name.
 */
package im.fir.android.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import butterknife.ButterKnife.Finder;

import im.fir.android.R;

public class BasePageListFragment$$ViewInjector {
  public static void inject(Finder finder, final BasePageListFragment target, Object source) {
    target.mListRecycle = (RecyclerView) finder.findRequiredView(source, R.id.list_view, "field 'mListRecycle'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mEmptyLayout = (LinearLayout) finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
  }

  /**
   * Clears every bound view field so that the fragment holds no references to a layout that has
   * been torn down.
   */
  public static void reset(BasePageListFragment target) {
    target.mListRecycle = null;
    target.mSwipeRefreshLayout = null;
    target.mEmptyLayout = null;
  }
}
