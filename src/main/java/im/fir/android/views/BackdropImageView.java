/*
 * Moves the image with the scroll, shifts its content by half the scroll for a parallax effect,
 * and draws a darkening scrim over it. setScrollOffset works out all the drawing state at once and
 * asks for a redraw. onLayout puts back the position that layout resets, and onDraw applies the
 * shift and the scrim.
 */
package im.fir.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import im.fir.android.utils.ColorUtils;

/**
 * An {@link ImageView} that draws a scrim over itself, stronger the further it is scrolled,
 * and moves with a parallax offset.
 */
public class BackdropImageView extends ImageView {
    private static final int BASE_ALPHA = 20;
    private static final int MAX_ALPHA = 180;
    /**
     * Scrim alpha runs from 20 with no scroll up to 180 when scrolled by the full view height.
     */
    private static final int ALPHA_RANGE = MAX_ALPHA - BASE_ALPHA;
    private int scrollOffset;
    private int parallaxOffset;
    private float offsetFraction;
    private int scrimColor = Color.BLACK;
    private final Paint scrimPaint = new Paint();

    public BackdropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollOffset(final int scrollOffset) {
        if (scrollOffset != this.scrollOffset) {
            this.scrollOffset = scrollOffset;
            parallaxOffset = -scrollOffset / 2;
            // For a height of 400 and a scroll of -200: parallax 100, fraction 0.5, scrim alpha 20
            // + 160 * 0.5 = 100.
            offsetFraction = Math.abs(((float) scrollOffset) / getHeight());
            // Moves the view so its top equals scrollOffset, whatever its current top is.
            offsetTopAndBottom(scrollOffset - getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout returns the view to its laid-out position, so the stored offset is applied again;
        // at 0 nothing needs to move.
        if (scrollOffset != 0) {
            offsetTopAndBottom(scrollOffset - getTop());
        }
    }

    public void setScrimColor(final int color) {
        if (scrimColor != color) {
            scrimColor = color;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        scrimPaint.setColor(ColorUtils.modifyAlpha(scrimColor, BASE_ALPHA + (int) (ALPHA_RANGE * offsetFraction)));
        if (parallaxOffset != 0) {
            canvas.save();
            // The image and the scrim are both drawn inside this save/restore, so both move by
            // parallaxOffset, and restore undoes the shift and the clip.
            canvas.translate(0, parallaxOffset);
            canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight() + parallaxOffset + 1);
            super.onDraw(canvas);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), scrimPaint);
            canvas.restore();
        } else {
            super.onDraw(canvas);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), scrimPaint);
        }
    }
}
