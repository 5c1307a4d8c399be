package im.fir.sdk.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map to JSON conversion.
 */
public class JsonUtils {

    /** one entry per map entry, keys converted with String.valueOf */
    public static JSONObject toJson(Map map) throws JSONException {
        JSONObject obj = new JSONObject();
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            obj.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return obj;
    }
}
