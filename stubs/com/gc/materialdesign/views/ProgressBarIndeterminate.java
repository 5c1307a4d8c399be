package com.gc.materialdesign.views;

// Stand-in for MaterialDesignLibrary's ProgressBarIndeterminate, which is not served: a faded track
// with a strip of the bar colour (android:background, or #1E88E5) running across it while visible.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarIndeterminate extends View {

    private static final int DEFAULT_COLOR = 0xFF1E88E5;
    private static final long PERIOD_MS = 1200;
    private static final int DEFAULT_HEIGHT_DP = 4;

    private final Paint mPaint = new Paint();

    public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) getBackground()).getColor() : DEFAULT_COLOR;
        mPaint.setColor(color);
        setBackgroundColor((color & 0x00FFFFFF) | 0x40000000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float strip = getWidth() / 3f;
        float fraction = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        float left = -strip + (getWidth() + strip) * fraction;
        canvas.drawRect(left, 0, left + strip, getHeight(), mPaint);
        // Keeps moving only while shown; a hidden view is not drawn, which stops the loop.
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
