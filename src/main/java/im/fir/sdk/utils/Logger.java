package im.fir.sdk.utils;

import android.util.Log;

/**
 * SDK logging under the tag "FIR". Debug output appears only in debug mode.
 */
public class Logger {
    private static final String TAG = "FIR";
    public static boolean debugMode;

    public static void debug(String msg) {
        if (debugMode)
            Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
