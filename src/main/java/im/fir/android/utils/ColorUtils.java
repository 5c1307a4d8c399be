/*
 * Mixes colors by linear interpolation of their RGB channels. darken and lighten blend toward
 * black or white, and adjustForContrast picks one of the two from a weighted luminance. blend
 * builds its result with Color.rgb, which drops any input alpha; modifyAlpha swaps only the alpha
 * byte.
 */
package im.fir.android.utils;

import android.graphics.Color;

public class ColorUtils {
    
    /**
     * 使颜色变深
     * 
     * @param color
     *            初始颜色
     * @param fraction
     *            变化的因子 0f - 1f
     */
    public static int darken(int color, float fraction) {
        // fraction is the weight given to black: 0 keeps the color, and 1 gives black.
        return blend(Color.BLACK, color, fraction);
    }

    /**
     * 使颜色变浅
     * 
     * @param color
     *            初始颜色
     * @param fraction
     *            变化的因子 0f - 1f
     */
    public static int lighten(int color, float fraction) {
        return blend(Color.WHITE, color, fraction);
    }

    public static final int luminance(int color) {
        // The weights 299, 587 and 114 add up to 1000, so the result stays in 0..255. Pure red
        // gives round(255*299/1000) = round(76.245) = 76.
        return Math.round((Color.red(color) * 299 + Color.green(color) * 587
                + Color.blue(color) * 114) / 1000.f);
    }

    public static int blend(int color, int backgroundColor, float ratio) {
        float bgR = Color.red(backgroundColor);
        float bgG = Color.green(backgroundColor);
        float bgB = Color.blue(backgroundColor);
        
        float cR = Color.red(color);
        float cG = Color.green(color);
        float cB = Color.blue(color);
        
        // ratio weights color and 1-ratio weights backgroundColor. The int cast truncates, so
        // blending 0 and 255 at 0.5 gives 127.
        float r = cR * ratio + bgR * (1.0f - ratio);
        float g = cG * ratio + bgG * (1.0f - ratio);
        float b = cB * ratio + bgB * (1.0f - ratio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * 根据亮度，来设置对比色
     * 
     * @param color
     *            起点色
     * @param amount
     *            变化的因子 0.0f-1.0f
     * @return 对比色
     */
    public static final int adjustForContrast(int color, float amount) {
        int currentLuminance = luminance(color);
        // 128 splits the 0..255 luminance range: bright colors are darkened and dark colors are
        // lightened by amount.
        if (currentLuminance >= 128) {
            return darken(color, amount);
        } else {
            return lighten(color, amount);
        }
    }

    public static int modifyAlpha(int color, int alpha) {
        // Keeps the RGB bits and puts alpha into the top byte. For example, 0xFF336699 with alpha
        // 0x80 becomes 0x80336699.
        return (alpha << 24) | (0x00ffffff & color);
    }
}
