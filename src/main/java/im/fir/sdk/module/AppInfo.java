package im.fir.sdk.module;

import im.fir.sdk.FIR;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App fields of a report, filled by FIR and CrashHandler before each report is built.
 */
public class AppInfo {
    public static String packageName, versionCode, versionName;

    /** the report's "app" object */
    public static JSONObject getJsonInfo() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("package_name", packageName);
        obj.put("version_code", versionCode);
        obj.put("version_name", versionName);
        obj.put("sdk_version", FIR.sdkVersion);
        return obj;
    }
}
