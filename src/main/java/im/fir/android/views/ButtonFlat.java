/*
 * Text-only flat button with a light grey ripple. It draws the ripple as a plain circle instead of
 * the shadow bitmap, and keeps the ripple grey whatever background color is set.
 */
package im.fir.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import im.fir.android.R;

public class ButtonFlat extends ButtonRectangle {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setDefaultProperties() {
        // super is not called, so Button's blue background color and ButtonRectangle's white text
        // are not applied here.
        textView = new TextView(getContext());
        minHeight = 36;
        minWidth = 88;
        rippleSpeed = 25;
        defaultTextColor = Color.parseColor("#1E88E5");
        backgroundResId = R.drawable.btn_flat;
        rippleColor = (Color.parseColor("#88DDDDDD"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // x is -1 while no ripple is running.
        if (x != -1) {
            // Draw the ripple
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (rippleColor == null) {
                paint.setColor(Color.parseColor("#88DDDDDD"));
            } else {
                paint.setColor(rippleColor);
            }

            canvas.drawCircle(x, y, radius, paint);

            // Growth starts only once the radius passes height / radiusDivisor; with rippleSpeed
            // 25, a radius of 100 reaches a 300 px width after 8 frames.
            if (radius > getHeight() / radiusDivisor)
                radius += rippleSpeed;

            // Ends the ripple and resets for the next touch; when clickAfterRipple is set, the
            // click is delivered only at this point.
            if (radius >= getWidth()) {
                x = -1;
                y = -1;
                radius = (getHeight() / radiusDivisor);

                if(clickAfterRipple && onClickListener != null)
                    onClickListener.onClick(this);
            }
        }
        // Invalidating on every frame keeps onDraw running so the ripple keeps advancing.
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (!hasCustomRippleColor) {
            rippleColor = Color.parseColor("#88DDDDDD");
        }
    }
}
