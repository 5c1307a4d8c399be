package im.fir.sdk.version;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import im.fir.sdk.utils.AppInfoUtils;

/**
 * Parses the checkAppUpdate response in the background, then compares it with the app's meta-data.
 */
class AppVersion$2$1 extends AsyncTask {

    final AppVersion$2 this$0;

    final String val$data;

    AppVersion$2$1(AppVersion$2 outer, String data) {
        super();
        this$0 = outer;
        val$data = data;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        AppVersion v = AppVersion.parseAppVersion(val$data);
        // A null result means the parse failed, and onPostExecute reports it through onError.
        return v != null ? v : null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            Bundle bundle = AppInfoUtils.getMetaData(this$0.val$context);
            String versionName = bundle.getString("version_Name");
            // "version_Code" must be present, as a number or a numeric string. Otherwise parseInt
            // throws.
            int versionCode = Integer.parseInt(String.valueOf(bundle.get("version_Code")));
            AppVersion v = (AppVersion) result;
            // an update exists if the remote build is newer or its version name differs
            if (v.getVersionCode() > versionCode || !TextUtils.equals(versionName, v.getVersionName())) {
                // A missing latestApk versionName parses as "NULL", so a real local name never
                // matches it.
                this$0.val$callback.onVersionResult(v, true);
            } else {
                this$0.val$callback.onVersionResult(v, false);
            }
        } else {
            this$0.val$callback.onError(new Exception("parse data error"));
        }
    }

}
