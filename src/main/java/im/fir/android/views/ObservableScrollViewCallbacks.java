package im.fir.android.views;

public interface ObservableScrollViewCallbacks {

    /**
     * @param scrollY     current vertical scroll position
     * @param firstScroll true for the first scroll after a touch went down
     * @param dragging    true while a finger is on the view
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
