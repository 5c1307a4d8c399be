/*
 * Names the touch feedback styles that TouchEffectAnimator switches on when animating and drawing.
 */
package im.fir.android.animation;

public enum TouchEffect {
    None,
    Ease,
    Ripple,
    Move,
    Press;
}
