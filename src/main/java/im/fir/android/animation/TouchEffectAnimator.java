/*
 * Draws animated touch feedback for a host view that forwards its touch events, draw calls and
 * size changes here. A down event resets the shared state and starts an enter animation whose
 * frames change the fill alpha, circle radius, circle center or circle alpha according to effect
 * and invalidate the view, and onDraw paints from those fields. Up or cancel marks the touch
 * released; the exit animation starts at once if the enter has ended, otherwise from its end
 * callback. updateBounds must run again once the view has a size, since the constructor may see
 * zero.
 */
package im.fir.android.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class TouchEffectAnimator {
    /**
     * Full opacity; the fill itself peaks at 200 of this.
     */
    private static final int MAX_ALPHA = 255;
    private static final int FADE_IN_DURATION = 200;
    private static final int FADE_OUT_DURATION = 200;
    private static final int DEFAULT_DURATION = 300;
    /**
     * The enter animation eases out strongly, so most of the growth happens early; the exit
     * accelerates instead.
     */
    private static final Interpolator DECELERATE_INTERPOLATOR
            = new DecelerateInterpolator(2.8f);
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private int cornerRadius;
    private int duration = DEFAULT_DURATION;
    TouchEffect effect = TouchEffect.Move;
    private Animation mAnimation = null;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private Path clipPath = new Path();

    float centerX;
    float centerY;
    float downX;
    float downY;
    /**
     * Fill alpha over the whole rounded rect, ranging 0 to 200.
     */
    int rippleAlpha = 0;

    float mRadius;
    int circleAlpha = 0;

    float currentX;
    float currentY;
    float startRadius;
    float endRadius;

    View view;
    /**
     * released and animating together decide when the exit starts: on release it runs at once only
     * if no enter animation is in progress.
     */
    boolean released = false;
    boolean animating = false;

    public TouchEffectAnimator(View view) {
        this.view = view;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        updateBounds();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public TouchEffect getEffect() {
        return effect;
    }

    public void setEffect(TouchEffect effect) {
        this.effect = effect;
        // Ease shortens the enter to 200 ms; setting another effect later does not restore 300.
        if (this.effect == TouchEffect.Ease) {
            duration = FADE_IN_DURATION;
        }
        updateBounds();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Takes effect in the clip path only at the next updateBounds call.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void updateBounds() {
        // Integer division happens before the float store: width 101 gives centerX 50.
        centerX = view.getWidth() / 2;
        centerY = view.getHeight() / 2;

        bounds.set(0, 0, view.getWidth(), view.getHeight());

        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    public void onTouchEvent(MotionEvent event) {
        // Cancel is handled like up, so an interrupted gesture still fades out.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            released = true;
            if (!animating) startExitAnimation();
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            released = true;
            if (!animating) startExitAnimation();
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            released = false;
            animating = true;

            downX = event.getX();
            downY = event.getY();
            currentX = downX;
            currentY = downY;

            rippleAlpha = 0;
            circleAlpha = MAX_ALPHA;
            // Default target radius is half the larger side, e.g. 100 for a 200 by 100 view; Move
            // then ends at 78, and Press grows from 50 to 90 at the center.
            endRadius = (centerX > centerY ? centerX : centerY);
            startRadius = 0;

            mRadius = 0;

            switch (effect) {
                case Ripple:
                    // Ripple grows toward the corner farthest from the touch: in a 200 by 100
                    // view, a touch at (30, 20) targets (200, 100), giving endRadius about 187.9.
                    float targetX = downX < centerX ? centerX * 2 : 0;
                    float targetY = downY < centerY ? centerY * 2 : 0;

                    endRadius = (float) Math.sqrt(
                            (targetX - downX) * (targetX - downX) +
                                    (targetY - downY) * (targetY - downY)
                    );
                    break;
                case Move:
                    startRadius = 0;
                    endRadius = (float) (endRadius * 0.78);
                    break;
                case Press:
                    startRadius = endRadius * 0.5f;
                    endRadius = (float) (endRadius * 0.9);
                    currentX = centerX;
                    currentY = centerY;
                    break;
            }

            cancelAnimation();
            startEnterAnimation();
        }

    }

    public void onDraw(Canvas canvas) {
        // Press never draws the fill, even though the exit animation still changes rippleAlpha.
        if (effect != TouchEffect.Press) {
            if (rippleAlpha != 0) {
                mPaint.setAlpha(rippleAlpha);
                canvas.drawPath(clipPath, mPaint);
            }
        }

        if (mRadius == 0) {
            return;
        }
        canvas.save();
        canvas.clipPath(clipPath);
        mPaint.setAlpha(circleAlpha);
        canvas.drawCircle(currentX, currentY, mRadius, mPaint);
        canvas.restore();
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;

            // A release that came during the enter animation was deferred; it is honoured here, so
            // the enter effect always completes before fading.
            if (released) {
                startExitAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private void startEnterAnimation() {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                switch (effect) {
                    case Ripple:
                        rippleAlpha = (int) (interpolatedTime * 200.0f);
                        mRadius = startRadius + (endRadius - startRadius) * interpolatedTime;
                        break;
                    case Move:
                        rippleAlpha = (int) (interpolatedTime * 200.0f);
                        mRadius = endRadius * interpolatedTime;
                        // Move slides the circle center from the touch point to the view center
                        // while it grows.
                        currentX = downX + (centerX - downX) * interpolatedTime;
                        currentY = downY + (centerY - downY) * interpolatedTime;
                        break;
                    case Press:
                        mRadius = startRadius + (endRadius - startRadius) * interpolatedTime;
                        circleAlpha = (int) (MAX_ALPHA * interpolatedTime);
                        break;
                    case Ease:
                        rippleAlpha = (int) (interpolatedTime * 200.0f);
                        break;
                }

                view.invalidate();
            }
        };
        animation.setInterpolator(DECELERATE_INTERPOLATOR);
        animation.setDuration(duration);
        animation.setAnimationListener(animationListener);
        mAnimation = animation;
        view.startAnimation(animation);
    }

    /**
     * Only the enter animation is tracked in mAnimation; the exit animation is never stored there.
     */
    private void cancelAnimation() {
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation.setAnimationListener(null);
        }
    }

    /**
     * The exit lasts 200 ms and has no listener, so nothing follows it; the fill fades from 200 to
     * 0 for every effect, None included.
     */
    final void startExitAnimation() {

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                rippleAlpha = (int) (200.0f - 200.0f * interpolatedTime);

                if (effect == TouchEffect.Press) {
                    // Press reverses its enter: the radius shrinks from endRadius back to
                    // startRadius while the circle fades out.
                    circleAlpha = (int) (MAX_ALPHA - MAX_ALPHA * interpolatedTime);
                    mRadius = endRadius + (startRadius - endRadius) * interpolatedTime;
                } else {
                    // Other effects drop the circle on the first frame, leaving only the fading
                    // fill.
                    mRadius = 0;
                }

                view.invalidate();
            }
        };
        animation.setInterpolator(ACCELERATE_INTERPOLATOR);
        animation.setDuration(FADE_OUT_DURATION);
        view.startAnimation(animation);
    }


}
