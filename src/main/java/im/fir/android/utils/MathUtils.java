package im.fir.android.utils;

import java.util.Random;

public final class MathUtils {
    private MathUtils() {
    }

    private static final Random random = new Random();
    /**
     * Approximately pi/180 and 180/pi in float precision. toRadians(180) is about 3.14159.
     */
    private static final float DEG_TO_RAD = 0.017453292F;
    private static final float RAD_TO_DEG = 57.295784F;

    public static float abs(float value) {
        return (value > 0 ? value : -value);
    }



    /**
     * Restricts the given value to the defined range.
     *
     * @param value Value to constrain.
     * @param min Minimum value range.
     * @param max Maximum value range.
     */
    public static int clampInt(final int value, final int min, final int max) {
        // Assumes min <= max.
        return (value < min) ? min : (value > max) ? max : value;
    }

    public static long clampLong(final long value, final long min, final long max) {
        return (value < min) ? min : (value > max) ? max : value;
    }

    /**
     * Restricts the given value to the defined range.
     *
     * @param value Value to constrain.
     * @param min Minimum value range.
     * @param max Maximum value range.
     */
    public static float constrain(final float value, final float min, final float max) {
        return (value < min) ? min : (value > max) ? max : value;
    }

    /**
     * Natural logarithm
     *
     * @param f value
     * @return log(f)
     */
    public static float log(final float f) {
        // Following Math.log, zero gives -Infinity and negative input gives NaN.
        return (float) Math.log(f);
    }

    public static float exp(final float a) {
        return (float) Math.exp(a);

    }

    public static float pow(final float a, final float b) {
        return (float) Math.pow(a, b);
    }

    /**
     * Gets maximum value
     *
     * @return Maximum value
     */
    public static float max(final float a, final float b) {
        return (a > b) ? a : b;
    }

    /**
     * The int result is widened to float. Magnitudes above 2^24 may not be exact.
     */
    public static float maxInt(final int a, final int b) {
        return (a > b) ? a : b;
    }

    /**
     * Gets maximum value
     */
    public static float max3(final float a, final float b, final float c) {
        return (a > b)? ((a > c) ? a : c) : ((b > c)? b : c);
    }

    /**
     * Gets maximum value
     * @return Maximum value clamped by min
     */
    public static float maxClampInt(final int a, final int b, final int min) {
        // Larger of a and b, but never below min. (3, 7, 10) gives 10 and (3, 7, 5) gives 7.
        return (a > b) ? ((a > min) ? a : min) : ((b > min) ? b : min);
    }

    /**
     * Math functions
     */

    public static float min(final float a, final float b) {
        return (a < b) ? a : b;
    }

    public static float minInt(final int a, final int b) {
        return (a < b) ? a : b;
    }

    /**
     * Gets minimum value
     */
    public static float min3(final float a, final float b, final float c) {
        return (a < b)? ((a < c) ? a : c) : ((b < c)? b : c);
    }

    /**
     * Gets minimum value
     * @return Minimum value clamped by max
     */
    public static float minClampInt(final int a, final int b, final int max) {
        // Smaller of a and b, but never above max. (3, 7, 1) gives 1 and (3, 7, 5) gives 3.
        return (a < b) ? ((a < max) ? a : max) : ((b < max) ? b : max);
    }

    /**
     * get distance from (x1,y1) to (x2,y2)
     */
    public static float distance2D(final float x1, final float y1, final float x2, final float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * get distance from (x1,y1,z1) to (x2,y2,z2)
     */
    public static float distance3D(final float x1, final float y1, final float z1, final float x2, final float y2, final float z2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * get distance from (0,0) to (x,y)
     */
    public static float length2D(final float x, final float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * get distance from (0,0,0) to (x,y,z)
     */
    public static float length3D(final float x, final float y, final float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public static float square(final float a) {
        return a * a;
    }

    public static float toRadians(final float degrees) {
        return degrees * DEG_TO_RAD;
    }

    public static float toDegrees(final float radians) {
        return radians * RAD_TO_DEG;
    }

    /**
     * Trigonometry
     */

    public static float arcCos(final float a) {
        return (float) Math.acos(a);
    }

    public static float arcSin(final float a) {
        return (float) Math.asin(a);
    }

    public static float arcTan(final float a) {
        return (float) Math.atan(a);
    }

    public static float arcTan2(final float y, final float x) {
        return (float) Math.atan2(y, x);
    }

    /**
     * Trigonometry
     */
    public static float tan(final float a) {
        return (float) Math.tan(a);
    }

    /**
     * linear interpolation
     *
     * @param start value to start from
     * @param stop value to stop at
     * @return interpolated value
     */
    public static float lerp(final float start, final float stop, final float amount) {
        // lerp(10, 20, 0.25) is 12.5. An amount outside 0..1 extrapolates past start or stop.
        return start + (stop - start) * amount;
    }

    /**
     * Inverse lerp
     *
     * @param min value to start from
     * @param max value to stop at
     */
    public static float inverseLerp(final float min, final float max, final float value) {
        // Inverse of lerp: inverseLerp(10, 20, 12.5) is 0.25. When min == max the division gives
        // Infinity or NaN.
        return (value - min) / (max - min);
    }

    /**
     * @param srcMin input range min
     * @param srcMax input range max
     * @param dstMin output range min
     * @param dstMax output range max
     * @param value input value
     */
    public static float mapRange(final float srcMin, final float srcMax, final float dstMin,
                                 final float dstMax, final float value) {
        return dstMin + (dstMax - dstMin) * ((value - srcMin) / (srcMax - srcMin));
    }

    /**
     * generates a random integer from [0..n)
     */
    public static int randomInt(final int n) {
        // nextFloat is in [0, 1), so the result is in [0, n) for positive n.
        return (int) (random.nextFloat() * n);
    }

    /**
     * generates a random integer from [min..max)
     */
    public static int randomIntRange(final int min, final int max) {
        // When min >= max, min is returned instead of throwing.
        return (min < max) ? (int) (random.nextFloat() * (max - min) + min) : min;
    }

    /**
     * generates a floating point random number from [0..n)
     */
    public static float randomFloat(final float n) {
        return random.nextFloat() * n;
    }

    /**
     * generates a floating point random number from [min..max)
     */
    public static float randomFloatRange(final float min, final float max) {
        // When min >= max, min is returned.
        return (min < max) ? min + random.nextFloat() * (max - min) : min;
    }

    /**
     * @param seed number
     */
    public static void setSeed(final long seed) {
        // The Random is shared by every random method here, so seeding affects all of them.
        random.setSeed(seed);
    }

}
