package im.fir.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's manifest meta-data and describes the device for reports.
 */
public class AppInfoUtils {
    /** the application context last passed in, used by getServer */
    private static Context appContext;

    private static void remember(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** a meta-data value as a String, or null when absent */
    public static String getMetaString(Context context, String name) {
        Object value = getMetaData(context).get(name);
        return value != null ? String.valueOf(value) : null;
    }

    /** the application's meta-data, an empty Bundle when there is none */
    public static Bundle getMetaData(Context context) {
        remember(context);
        Bundle bundle = null;
        try {
            bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bundle != null ? bundle : new Bundle();
    }

    /** the server base URL ("FIR_API_BASE") of the app whose context was seen last */
    public static String getServer() {
        return getMetaString(appContext, "FIR_API_BASE");
    }

    /** the report's "device" object */
    public static JSONObject getDeviceInfo(Context context) throws JSONException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject obj = new JSONObject();
        obj.put("os", "android");
        obj.put("os_version", Build.VERSION.RELEASE);
        obj.put("sdk_int", Build.VERSION.SDK_INT);
        obj.put("model", Build.MODEL);
        obj.put("brand", Build.BRAND);
        obj.put("manufacturer", Build.MANUFACTURER);
        obj.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        return obj;
    }
}
