package im.fir.sdk.module;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash fields of a report, filled by CrashHandler. In the init report they are still unset.
 */
public class CrashInfo {
    public static String exceptionMessage, stackTrace, hash;

    /** the report's "crash" object; null fields are left out */
    public static JSONObject getJsonInfo() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("exception", exceptionMessage);
        obj.put("stack_trace", stackTrace);
        obj.put("hash", hash);
        return obj;
    }
}
