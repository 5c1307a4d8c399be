package im.fir.sdk.data;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;

import im.fir.sdk.callback.FIRResultCallback;
import im.fir.sdk.utils.AppInfoUtils;
import im.fir.sdk.version.AppVersion;

import org.apache.http.entity.StringEntity;

/**
 * Sends the SDK requests (init report, crash reports, version checks) through one shared
 * AsyncHttpClient. The server base URL comes from the "FIR_API_BASE" manifest meta-data.
 */
public class ReportClient {
    private static final String SERVER_KEY = "FIR_API_BASE";
    private static final String JSON = "application/json";
    private static ReportClient instance;
    private final AsyncHttpClient client = new AsyncHttpClient();

    private ReportClient() {
    }

    public static synchronized ReportClient getInstance() {
        if (instance == null)
            instance = new ReportClient();
        return instance;
    }

    /** sends the init report */
    public void post(Context context, StringEntity entity, FIRResultCallback handler) {
        client.post(context, AppInfoUtils.getMetaString(context, SERVER_KEY) + "/sdk/init", entity, JSON, handler);
    }

    /** sends one saved crash report */
    public void send(Context context, StringEntity entity, FIRResultCallback handler) {
        client.post(context, AppInfoUtils.getMetaString(context, SERVER_KEY) + "/sdk/crash", entity, JSON, handler);
    }

    /** asks for the latest version of an app, in the layout given by format */
    public void request(FIRResultCallback handler, String appID, String apiToken, int format) {
        String server = AppInfoUtils.getServer();
        if (format == AppVersion.FORMAT_VERSION)
            client.get(server + "/sdk/version/" + Uri.encode(appID) + "?api_token=" + Uri.encode(apiToken), handler);
        else
            client.get(server + "/sdk/app/" + Uri.encode(appID), handler);
    }
}
