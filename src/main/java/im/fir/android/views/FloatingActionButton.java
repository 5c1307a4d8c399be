/*
 * An ImageButton that draws an oval in the accent colour as its background unless the layout sets
 * android:background. It centres its icon without scaling it.
 */
package im.fir.android.views;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

import im.fir.android.R;

/**
 * A round button with a centred icon. Without android:background it is an oval in the accent
 * colour.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A button made without attributes (attrs null) also gets the oval.
        if (attrs == null
                || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(getResources().getColor(R.color.accent));
            setBackground(circle);
        }
        // CENTER shows the icon at its own size, without scaling.
        setScaleType(ScaleType.CENTER);
    }

    public void setIcon(int drawableRes) {
        setImageResource(drawableRes);
    }
}
