/*
 * Base for ActiveAndroid models that read JSON fields through optValue.
 */
package im.fir.android.module;

import com.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel extends Model {

    private static final String NULL_STRING = "null";
    private static final String INVALID_ID = "-1";
    BaseModel() {}

    protected static Object optValue(JSONObject object, String key) {
        // Starts as "null", so a missing key, which makes get throw, returns that string; a JSON
        // null returns JSONObject.NULL.
        Object value = NULL_STRING;
        try {
            value = object.get(key);
        } catch (JSONException e) {
            // missing key: fall back to NULL_STRING
        }
        return value;
    }

}
