/*
 * Result handler for one crash file's upload: it decides from the server's reply whether the
 * cached file can be removed, and starts a CrashFileDeleter thread to remove it.
 */
package im.fir.sdk.crash;

import im.fir.sdk.callback.FIRResultCallback;
import im.fir.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

 final class CrashUploadCallback extends FIRResultCallback{
    final String fileName;
    final CrashHandler crashHandler;
    CrashUploadCallback(CrashHandler crashHandler, String fileName) {
        this.crashHandler = crashHandler;
        this.fileName = fileName;
    }

    @Override
    public final void onSuccess(String response) {
        try {
            JSONObject result = new JSONObject(response);
            Logger.info("send crash success" + response);

            // The file is deleted when status is "ok" or when errors is "request_id repeated";
            // because the file name is the request_id, a repeat refers to this same file. Any
            // other reply, or one that is not JSON, keeps the file for the next upload.
            if (result.has("status") && result.getString("status").equals("ok")) {

                new Thread(new CrashFileDeleter(crashHandler, fileName)).start();

            }else if (result.has("errors") && result.getString("errors").equals("request_id repeated")) {
                new Thread(new CrashFileDeleter(crashHandler, fileName)).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onFailure(String errorResponse, int statusCode) {

        // Status codes below 500 delete the file; server errors (500 and above) and failures with
        // no answer (0) keep it for a retry.
        if (statusCode > 0 && statusCode < 500)
            new Thread(new CrashFileDeleter(crashHandler, fileName)).start();

        // Logged for every failure, whether or not the file was deleted.
        Logger.info("StateCode---->" + statusCode + "   errorMsg" + errorResponse);
    }

    @Override
    public final void finish() {

    }

    @Override
    public final void start() {

    }
}
