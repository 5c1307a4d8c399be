/*
 * A WebView that passes its scroll and touch events to one ObservableScrollViewCallbacks. A touch
 * down starts a drag, resets the direction to STOP and flags the next scroll as the first. Each
 * scroll compares the new offset with the previous one to record UP or DOWN. Up or cancel ends the
 * drag and reports the last direction. While no callbacks are set, none of this state changes.
 */
package im.fir.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling and touches to an {@link ObservableScrollViewCallbacks}.
 */
public class ObservableWebView extends WebView {

    private ObservableScrollViewCallbacks callbacks;
    /**
     * This is the last Y reported, starting at 0.
     */
    private int prevScrollY;
    private boolean firstScroll;
    private boolean dragging;
    private ScrollState scrollState = ScrollState.STOP;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks = listener;
    }

    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks == null) {
            return;
        }
        callbacks.onScrollChanged(t, firstScroll, dragging);
        // The flag is cleared after one report, so only the first scroll after a down is flagged.
        firstScroll = false;
        // For example, going from 100 to 140 gives UP and from 140 to 100 gives DOWN. An equal
        // offset keeps the previous state.
        if (t > prevScrollY) {
            scrollState = ScrollState.UP;
        } else if (t < prevScrollY) {
            scrollState = ScrollState.DOWN;
        }
        prevScrollY = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    firstScroll = dragging = true;
                    // The state stays STOP until a scroll changes it, so a plain tap reports STOP
                    // on up.
                    scrollState = ScrollState.STOP;
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    firstScroll = dragging = false;
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                    break;
                default:
                    break;
            }
        }
        // The WebView still handles every touch, whether or not callbacks are set.
        return super.onTouchEvent(ev);
    }
}
