/*
 * Builds a rectangle filled with a linear gradient of one color whose alpha rises along a cubic
 * curve. The gravity bits in direction choose where the gradient starts and ends. Gradient
 * coordinates are fractions of the size, turned into pixels by the shader factory whenever the
 * drawable is resized.
 */
package im.fir.android.utils;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class ScrimUtil {

    private ScrimUtil() {
    }

    public static Drawable createScrimDrawable(final int color, int steps, int direction) {
        float startX, endX, startY, endY;

        // At least two stops are needed, because i/(steps-1) divides by zero when steps is 1.
        steps = Math.max(steps, 2);
        final PaintDrawable scrimDrawable = new PaintDrawable();
        scrimDrawable.setShape(new RectShape());

        // Generate the color array
        final int[] alphas = new int[steps];

        for (int i = 0; i < alphas.length; i++) {
            // The cube keeps the early stops faint. With steps=3 and alpha 255, the stops get
            // alpha 0, 31 (0.5^3 = 0.125) and 255.
            float power = (float) i / (steps - 1);
            power = (float) Math.pow(power, 3);
            int alpha = (int) (MathUtils.constrain(power, 0.0f, 1.0f) * Color.alpha(color));

            alphas[i] = Color.argb(alpha,
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color));
        }

        // Set the direction of the gradient
        switch (direction & Gravity.HORIZONTAL_GRAVITY_MASK) {
            // Runs from x=width to x=0, so the opaque end is at the left edge.
            case Gravity.LEFT:
                startX = 1.0f;
                endX = 0.0f;
                break;
            case Gravity.RIGHT:
                startX = 0.0f;
                endX = 1.0f;
                break;
            // When neither LEFT nor RIGHT is set, start and end are equal, so there is no
            // horizontal change.
            default:
                startX = 0.0f;
                endX = 0.0f;
                break;
        }

        switch (direction & Gravity.VERTICAL_GRAVITY_MASK) {
            // TOP puts the opaque end at y=0; BOTTOM, below, puts it at y=height.
            case Gravity.TOP:
                startY = 1.0f;
                endY = 0.0f;
                break;
            case Gravity.BOTTOM:
                startY = 0.0f;
                endY = 1.0f;
                break;
            default:
                startY = 0.0f;
                endY = 0.0f;
                break;
        }
        // These final copies let the anonymous ShaderFactory capture the computed endpoints.
        final float finalStartX = startX;
        final float finalStartY = startY;
        final float finalEndX = endX;
        final float finalEndY = endY;
        scrimDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // With only BOTTOM, for example, the gradient runs from (0,0) to (0,height), clear
                // at the top and opaque at the bottom. When both axes are set it runs diagonally,
                // and CLAMP extends the end colors beyond the line.
                return new LinearGradient(finalStartX * width, finalStartY * height,
                        finalEndX * width, finalEndY * height,
                        alphas, null, Shader.TileMode.CLAMP);
            }
        });

        return scrimDrawable;
    }
}
