package im.fir.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import im.fir.android.utils.ColorUtils;

/**
 * Base of the material buttons: keeps the colours and the touch ripple (a circle at x, y that
 * grows once the finger lifts) and delivers clicks. A tap clicks once, through performClick, as
 * soon as the finger lifts inside the view.
 */
public abstract class RippleView extends RelativeLayout {

    protected int minWidth;
    protected int minHeight;
    protected int backgroundColor;
    protected int enabledBackgroundColor;
    protected Integer rippleColor;
    protected boolean hasCustomRippleColor;
    protected float rippleSpeed = 10f;
    protected int backgroundResId;

    // x == -1 means no ripple is in progress
    protected float x = -1;
    protected float y = -1;
    protected float radius;
    protected int radiusDivisor = 6;

    protected boolean clickAfterRipple = true;
    protected View.OnClickListener onClickListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultProperties();
        // ButtonFlat and ButtonRectangle draw the ripple in onDraw.
        setWillNotDraw(false);
    }

    /**
     * Sets the subclass defaults (colours, sizes, backgroundResId). Runs first in the constructor,
     * before the subclass fields are initialised and before setAttributes.
     */
    protected abstract void setDefaultProperties();

    protected void setAttributes(AttributeSet attrs) {
        String ns = "http://schemas.android.com/apk/res/android";
        setMinimumWidth(Utils.dpToPx(minWidth, getResources()));
        setMinimumHeight(Utils.dpToPx(minHeight, getResources()));

        // android:background may be a colour resource or a literal colour; anything else (e.g. a
        // drawable) keeps the default backgroundColor.
        int bgId = attrs.getAttributeResourceValue(ns, "background", -1);
        try {
            if (bgId != -1) {
                backgroundColor = getResources().getColor(bgId);
            } else if (attrs.getAttributeValue(ns, "background") != null) {
                backgroundColor = Color.parseColor(attrs.getAttributeValue(ns, "background"));
            }
        } catch (RuntimeException e) {
            // not a colour
        }

        setBackgroundResource(backgroundResId);
        setBackgroundColor(backgroundColor);
    }

    /**
     * A darker shade of backgroundColor with the given alpha.
     */
    protected int makeRippleColor(int alpha) {
        int r = Math.max(0, Color.red(backgroundColor) - 30);
        int g = Math.max(0, Color.green(backgroundColor) - 30);
        int b = Math.max(0, Color.blue(backgroundColor) - 30);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Draws the ripple circle onto the bitmap and advances it like ButtonFlat.onDraw does: it
     * grows by rippleSpeed once released and ends when it reaches the view width.
     */
    protected Bitmap drawRipple(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(rippleColor != null ? rippleColor : makeRippleColor(255));
        canvas.drawCircle(x, y, radius, paint);
        if (radius > getHeight() / radiusDivisor) {
            radius += rippleSpeed;
        }
        if (radius >= getWidth()) {
            x = -1;
            y = -1;
            radius = getHeight() / radiusDivisor;
        }
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                radius = getHeight() / radiusDivisor;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isInside(event)) {
                    x = y = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (x != -1 && isInside(event)) {
                    // Past the base radius, so the ripple starts to grow.
                    radius++;
                    performClick();
                } else {
                    x = y = -1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                x = y = -1;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private boolean isInside(MotionEvent event) {
        return event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        onClickListener = l;
    }

    /**
     * Fires onClickListener once. super is not called, as it would fire the same listener again.
     */
    @Override
    public boolean performClick() {
        if (onClickListener == null) {
            return false;
        }
        onClickListener.onClick(this);
        return true;
    }

    /**
     * ButtonFlat.onDraw calls onClickListener when a ripple completes (with clickAfterRipple). The
     * tap has already clicked through performClick, so the listener is hidden from onDraw to keep
     * it at one click per tap.
     */
    @Override
    public void draw(Canvas canvas) {
        View.OnClickListener listener = onClickListener;
        onClickListener = null;
        try {
            super.draw(canvas);
        } finally {
            onClickListener = listener;
        }
    }

    /**
     * A disabled button shows its colour at half alpha and ignores touches; enabling it again
     * restores the colour.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackgroundColor(enabledBackgroundColor);
        } else {
            x = y = -1;
            setBackgroundColor(ColorUtils.modifyAlpha(enabledBackgroundColor,
                    Color.alpha(enabledBackgroundColor) / 2));
        }
        invalidate();
    }
}
