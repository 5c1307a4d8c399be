/*
 * Checks the server for the latest build of an app and compares it with the version values in the
 * app's own meta-data. Each public check method hands ReportClient a format constant and a
 * matching callback. On success that callback gives the response text to a parser task, which
 * builds an AppVersion in doInBackground and passes it, or null, to reportParsed in onPostExecute.
 * Start, failure and finish events go straight through to the caller's VersionCheckCallback. The
 * two response layouts differ only in which parse method reads them.
 */
package im.fir.sdk.version;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import im.fir.sdk.callback.FIRResultCallback;
import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.data.ReportClient;
import im.fir.sdk.utils.AppInfoUtils;
import im.fir.sdk.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one remote version record. Its fields can be set only inside this class, and only the two
 * parse methods call the setters, so a record passed to a caller comes from one of them.
 */
public class AppVersion {


    /**
     * Each string field is "NULL" rather than null when the response omits the value or sets it to
     * JSON null.
     */
    private String versionName;
    private String updateUrl;
    private String changeLog;
    /**
     * Defaults to 0 when the response lacks a version code.
     */
    private int versionCode;

    /**
     * Format codes passed to ReportClient.request: checkUpdate sends FORMAT_VERSION and
     * checkAppUpdate sends FORMAT_APP, each paired with the callback whose parser reads that
     * layout.
     */
    public static final int FORMAT_VERSION = 0;
    public static final int FORMAT_APP = 1;


    public static void checkUpdate(final Context context, String appID, String apiToken, final VersionCheckCallback callback) {

        // The result is parsed by VersionFormatCallback using parseVersion, the flat layout.
        ReportClient.getInstance().request(new VersionFormatCallback(context, callback), appID, apiToken, FORMAT_VERSION);

    }


    private void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    private void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    private void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    /**
     * Reads a flat object whose version fields sit at the top level. Returns null if the text is
     * not a JSON object, and reportParsed turns that null into onError.
     */
    static AppVersion parseVersion(String data) {
        try {
            JSONObject obj = new JSONObject(data);

            // The has plus isNull test keeps an absent key and an explicit JSON null both on the
            // "NULL" fallback, and getString is never called on a null value.
            String changelog = obj.has("changelog") && !obj.isNull("changelog") ? obj.getString("changelog") : "NULL";
            String versionShort = obj.has("versionShort") && !obj.isNull("versionShort") ? obj.getString("versionShort") : "NULL";
            String installUrl = obj.has("installUrl") && !obj.isNull("installUrl") ? obj.getString("installUrl") : "NULL";
            // getString also accepts a JSON number, so "version": 12 becomes "12" and then 12. A
            // missing or null value parses "0", giving 0.
            int version = Integer.parseInt(obj.has("version") && !obj.isNull("version") ? obj.getString("version") : "0");

            AppVersion v = new AppVersion();
            v.setChangeLog(changelog);
            v.setUpdateUrl(installUrl);
            v.setVersionCode(version);
            v.setVersionName(versionShort);

            return v;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the nested layout, where the version data sits under "app" and then "latestApk", and
     * the changelog sits directly under "app". With no usable "app" key, the record keeps its
     * "NULL" and 0 defaults and is still returned rather than null.
     */
    static AppVersion parseAppVersion(String data) {
        try {
            JSONObject obj = new JSONObject(data);

            String versionName = "NULL";
            String updateUrl = "NULL";
            int versionCode = 0;
            String changeLog = "NULL";

            if (obj.has("app") && !obj.isNull("app")) {
                JSONObject app = obj.getJSONObject("app");

                // Unlike the other keys, "latestApk" is required once "app" is present. If it is
                // missing, getJSONObject throws, the catch below runs, and the result is null.
                JSONObject latestApk = app.getJSONObject("latestApk");

                if (latestApk.has("versionName") && !latestApk.isNull("versionName")) {
                    versionName = latestApk.getString("versionName");
                }

                if (latestApk.has("downloadUrl") && !latestApk.isNull("downloadUrl")) {
                    // The URL is nested one level deeper, and "url" itself is required: a
                    // "downloadUrl" object without it throws and yields null.
                    JSONObject downloadUrl = latestApk.getJSONObject("downloadUrl");
                    updateUrl = downloadUrl.getString("url");
                }

                if (latestApk.has("versionCode") && !latestApk.isNull("versionCode")) {
                    versionCode = latestApk.getInt("versionCode");
                }

                // This reads the same "app" object as app above, so the changelog comes from the
                // app level, not from latestApk.
                JSONObject originApp = obj.getJSONObject("app");
                if (originApp.has("changelog") && !originApp.isNull("changelog")) {
                    changeLog = originApp.getString("changelog");
                }
            }

            AppVersion v = new AppVersion();
            v.setChangeLog(changeLog);
            v.setUpdateUrl(updateUrl);
            v.setVersionCode(versionCode);
            v.setVersionName(versionName);

            return v;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void checkAppUpdate(final Context context, String appID, final VersionCheckCallback callback) {
        // This request sends no API token. The result is parsed by AppFormatCallback using
        // parseAppVersion.
        ReportClient.getInstance().request(new AppFormatCallback(context, callback), appID, null, FORMAT_APP);
    }

    private void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }


    public String getVersionName() {
        return versionName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String toString() {
        // Puts each field on its own line, for example "versionName: 1.2\n  versionCode:3\n"
        // followed by the changelog and URL lines.
        StringBuilder sb = new StringBuilder();
        sb.append("versionName: ").append(versionName).append("\n");
        sb.append("  versionCode:").append(versionCode).append("\n");
        sb.append(" changeLog: ").append(changeLog).append("\n");
        sb.append(" updateUrl: ").append(updateUrl).append(" \n");
        return sb.toString();
    }

    /**
     * What both parse tasks report: onError when the parse failed, otherwise the version and
     * whether it is an update over the app's meta-data.
     */
    static void reportParsed(Context context, VersionCheckCallback callback, Object result) {
        // result is null only when a parse method caught a JSONException.
        if (result != null) {
            // The local values come from the app's meta-data under "version_Name" and
            // "version_Code", not from the package's own version.
            Bundle bundle = AppInfoUtils.getMetaData(context);
            String versionName = bundle.getString("version_Name");
            // "version_Code" must be present, as a number or a numeric string. Otherwise parseInt
            // throws.
            int versionCode = Integer.parseInt(String.valueOf(bundle.get("version_Code")));
            // Worked cases with a local code of 4 and name "1.0": remote 5 reports true. Remote 4
            // with "1.0" reports false. Remote 3 with "0.9" still reports true, because a name
            // difference alone is enough. TextUtils.equals also treats a missing local name as
            // different from any remote name.
            AppVersion v = (AppVersion) result;
            // an update exists if the remote build is newer or its version name differs
            if (v.getVersionCode() > versionCode || !TextUtils.equals(versionName, v.getVersionName())) {
                // A missing remote name (either layout) parses as "NULL", so it differs from any
                // real local name and reports true.
                callback.onVersionResult(v, true);
            } else {
                callback.onVersionResult(v, false);
            }
        } else {
            callback.onError(new Exception("parse data error"));
        }
    }

    /**
     * Request callback for the flat layout. It keeps the context and caller callback so that its
     * parser task can reach them in onPostExecute.
     */
    static final class VersionFormatCallback extends FIRResultCallback {

        final Context context;

        final VersionCheckCallback callback;

        VersionFormatCallback(Context context, VersionCheckCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public final void onSuccess(final String data) {
            // Parsing runs in VersionFormatParser, and the callback hears about it from
            // onPostExecute.
            ThreadUtils.execute(new VersionFormatParser(this, data));
        }

        @Override
        public final void onFailure(String msg, int code) {
            callback.onFailure(msg, code);
        }

        @Override
        public final void finish() {
            callback.onFinish();
        }

        @Override
        public final void start() {
            callback.onStart();
        }
    }

    /**
     * The raw AsyncTask type is used, so the result travels as Object, and reportParsed casts it
     * back to AppVersion.
     */
    static class VersionFormatParser extends AsyncTask {

        final VersionFormatCallback requestCallback;

        final String data;

        VersionFormatParser(VersionFormatCallback requestCallback, String data) {
            this.requestCallback = requestCallback;
            this.data = data;
        }

        @Override
        protected Object doInBackground(Object params[]) {
            return AppVersion.parseVersion(data);
        }

        /**
         * AsyncTask calls this on the main thread after doInBackground, so the caller's
         * onVersionResult or onError runs there.
         */
        @Override
        protected void onPostExecute(Object result) {
            reportParsed(requestCallback.context, requestCallback.callback, result);
        }

    }

    /**
     * Request callback for the nested "app" layout. It forwards events the same way
     * VersionFormatCallback does, differing only in the parser task it starts.
     */
    static final class AppFormatCallback extends FIRResultCallback {

        final Context context;

        final VersionCheckCallback callback;

        AppFormatCallback(Context context, VersionCheckCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public final void start() {
            callback.onStart();
        }

        @Override
        public final void onSuccess(final String data) {
            // Parsing runs in AppFormatParser, and the callback hears about it from onPostExecute.
            ThreadUtils.execute(new AppFormatParser(this, data));
        }

        @Override
        public final void onFailure(String msg, int code) {
            callback.onFailure(msg, code);
        }

        @Override
        public final void finish() {
            callback.onFinish();
        }

    }

    /**
     * Same structure as VersionFormatParser, but calls parseAppVersion.
     */
    static class AppFormatParser extends AsyncTask {

        final AppFormatCallback requestCallback;

        final String data;

        AppFormatParser(AppFormatCallback requestCallback, String data) {
            this.requestCallback = requestCallback;
            this.data = data;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return AppVersion.parseAppVersion(data);
        }

        /**
         * Shares the comparison in reportParsed, so both layouts decide "update available" by the
         * same rule.
         */
        @Override
        protected void onPostExecute(Object result) {
            reportParsed(requestCallback.context, requestCallback.callback, result);
        }

    }
}
