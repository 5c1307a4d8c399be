package im.fir.android.views;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    private Utils() {
    }

    /**
     * Converts dp to whole pixels for the screen density, rounded to the nearest pixel.
     */
    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }
}
