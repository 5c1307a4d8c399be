/*
 * Rectangular raised button with a btn_shape background and a centered TextView child set up from
 * the android text, textSize and textColor attributes. While a ripple runs, it is drawn from
 * Button.createShadowBitmap inside the shadow margins. setDefaultProperties creates the TextView
 * and initAttributes fills it and adds it as a child, so initAttributes needs textView to be set
 * already.
 */
package im.fir.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.fir.android.R;

public class ButtonRectangle extends Button {

    protected TextView textView;
    protected int defaultTextColor;

    public ButtonRectangle(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void setDefaultProperties() {
        super.setDefaultProperties();
        textView = new TextView(getContext());
        defaultTextColor = Color.WHITE;
        rippleSpeed = 5.5f;
        minWidth = 80;
        minHeight = 36;
        backgroundResId = R.drawable.btn_shape;
    }

    @Override
    protected void initAttributes(AttributeSet attr) {
        super.initAttributes(attr);
        // In the layout editor, a new TextView replaces the one made in setDefaultProperties.
        if (isInEditMode()) {
            textView = new TextView(getContext());
        }

        // Filter some attributes from xml
        String ns = "http://schemas.android.com/apk/res/android";
        String text;
        // text may be a string resource reference or a literal; a resource id takes precedence.
        int id = attr.getAttributeResourceValue(ns, "text", -1);
        if (id != -1) {
            text = getResources().getString(id);
        } else {
            text = attr.getAttributeValue(ns, "text");
        }

        if (text != null) {
            textView.setText(text);
        }

        String textSize = attr.getAttributeValue(ns, "textSize");
        if (text != null && textSize != null) {
            // Drops the last two characters as the unit, so "16sp" or "16dp" becomes 16, which
            // setTextSize applies as sp.
            textSize = textSize.substring(0, textSize.length() - 2);
            textView.setTextSize(Float.parseFloat(textSize));
        }

        id = attr.getAttributeResourceValue(ns, "textColor",
                -1);
        // Size and color are read only when text is given. A color resource comes first, then a
        // literal such as "#FF0000", then defaultTextColor; in the editor the literal is skipped.
        if (text != null && id != -1) {
            textView.setTextColor(getResources().getColor(id));
        } else if (text != null) {
            String textColor = attr.getAttributeValue(ns, "textColor");
            if (textColor != null && !isInEditMode()) {
                textView.setTextColor(Color.parseColor(textColor));
            } else {
                textView.setTextColor(defaultTextColor);
            }
        }

        textView.setTypeface(null, Typeface.NORMAL);

        // Adding text view
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // 5dp on every side keeps the label away from the button edges.
        textParams.setMargins(Utils.dpToPx(5.0F, getResources()),
                Utils.dpToPx(5.0F, getResources()), Utils.dpToPx(5.0F, getResources()),
                Utils.dpToPx(5.0F, getResources()));
        textView.setLayoutParams(textParams);
        addView(textView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While a ripple runs, the bitmap region is stretched into an inset rectangle. At density
        // 2 on a 200 by 100 px view, the source (0,0,188,86) maps to (12,12,188,86), so it is
        // scaled by 176/188 across.
        if (x != -1) {
            // Draw the ripple
            Rect srcRect = new Rect(0, 0, getWidth() - Utils.dpToPx(6.0F, getResources()),
                    getHeight() - Utils.dpToPx(7.0F, getResources()));
            Rect dstRect = new Rect(Utils.dpToPx(6.0F, getResources()), Utils.dpToPx(6.0F, getResources()),
                    getWidth() - Utils.dpToPx(6.0F, getResources()),
                    getHeight() - Utils.dpToPx(7.0F, getResources()));
            canvas.drawBitmap(createShadowBitmap(), srcRect, dstRect, null);
        }

        // Invalidating every time keeps the view redrawing on every frame.
        invalidate();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int textColor) {
        textView.setTextColor(textColor);
    }

    public void setTextSize(float textSize) {
        textView.setTextSize(textSize);
    }

    @Override
    public TextView getTextView() {
        return textView;
    }
}
