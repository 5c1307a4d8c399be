/*
 * Abstract base for the ripple buttons. It reads XML attributes right after RippleView is built,
 * sets a blue default background, and recolors the background's shape layer when the color
 * changes. Subclasses supply the text view and can draw the ripple through createShadowBitmap.
 */
package im.fir.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import im.fir.android.R;

public abstract class Button extends RippleView {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs inside the constructor, so a subclass override of initAttributes executes
        // before that subclass's own field initializers and constructor body.
        initAttributes(attrs);
    }

    @Override
    protected void setDefaultProperties() {
        backgroundColor = Color.parseColor("#1E88E5");
    }

    protected void initAttributes(AttributeSet attr) {
        setAttributes(attr);
    }

    public abstract TextView getTextView();

    public Bitmap createShadowBitmap() {
        // The bitmap is 6dp narrower and 7dp shorter than the view, the same size as the source
        // rectangle ButtonRectangle.onDraw copies from it.
        return drawRipple(
                Bitmap.createBitmap(
                        getWidth() - Utils.dpToPx(6.0F, getResources()),
                        getHeight() - Utils.dpToPx(7.0F, getResources()), Bitmap.Config.ARGB_8888));
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        if (this.isEnabled()) {
            // Only an enabled button records the color as its enabled color.
            enabledBackgroundColor = backgroundColor;
        }

        try {
            // Expects a LayerDrawable background holding a GradientDrawable with id shape_id. Any
            // other background throws, the exception is ignored, and the color is stored but not
            // shown.
            GradientDrawable layer = (GradientDrawable) ((LayerDrawable) getBackground())
                    .findDrawableByLayerId(R.id.shape_id);
            layer.setColor(backgroundColor);

            if (!hasCustomRippleColor) {
                rippleColor = makeRippleColor(255);
            }
        } catch (Exception e) {
            // ignore a background without the expected shape layer
        }
    }
}
