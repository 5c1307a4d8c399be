package im.fir.android.views;

/**
 * Direction of the last scroll: UP when the content moved up (scrollY grew), DOWN when it moved
 * down, STOP when it has not scrolled since the touch went down.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
