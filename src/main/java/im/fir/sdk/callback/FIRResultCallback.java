/*
 * Adapts the several typed success and failure hooks of the async HTTP library's
 * JsonHttpResponseHandler to four simple methods. Every response body, whether plain text, a JSON
 * array or a JSON object, reaches subclasses as a String, and every failure arrives as a String
 * plus the HTTP status code. Each override first calls super, so the library's own handling still
 * runs, and then forwards.
 */
package im.fir.sdk.callback;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Simple callback of async
 * Request callback
 */
public abstract class FIRResultCallback extends JsonHttpResponseHandler{

    public abstract void onSuccess(String response);

    public abstract void onFailure(String response, int errorCode);

    public abstract void finish();

    public abstract void start();


    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        super.onSuccess(statusCode, headers, response);
        onSuccess(response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onFailure(statusCode, headers, errorResponse, throwable);
        // Null bodies become "", so onFailure(String, int) never receives null; the status code is
        // passed on as errorCode.
        if (errorResponse != null)
            onFailure(errorResponse, statusCode);
        else
            onFailure("", statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (errorResponse != null)
            onFailure(errorResponse.toString(), statusCode);
        else
            onFailure("", statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (errorResponse != null)
            onFailure(errorResponse.toString(), statusCode);
        else
            onFailure("", statusCode);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        // The parsed array is serialized back to text, so a subclass must parse it again if it
        // needs JSON.
        onSuccess(response.toString());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        onSuccess(response.toString());
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // finish runs after super.onFinish, once the request has ended in either success or
        // failure.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        start();
    }
}
