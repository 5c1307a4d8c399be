/*
 * Wraps Toast and Log. Debug messages are written only while the mutable DEBUG flag is true,
 * always under TAG. Error messages are written whatever the flag says.
 */
package im.fir.android.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Debug {
    public static final String TAG = "FIR";

    // change debug flag to true/false when running/releasing
    public static boolean DEBUG = false;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The tag argument is not used; the message goes out under TAG.
     */
    public static void logDebug(String tag, String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    public static void logDebugMessage(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    public static void logError(String tag, String msg) {
            // Unlike logErrorMessage, this logs under the caller's tag.
            Log.e(tag, msg);
    }

    public static void logErrorMessage(String msg) {
            Log.e(TAG, msg);
    }
}
