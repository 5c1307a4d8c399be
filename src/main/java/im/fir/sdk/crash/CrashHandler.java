/*
 * Records uncaught exceptions as JSON crash reports on disk and uploads them on a later start. The
 * constructor installs this handler process-wide, keeping the previous default handler, and
 * straight away uploads any reports left from earlier runs. When a thread dies, uncaughtException
 * builds the report, writes it to crashLog/<request id> under the files directory, and passes the
 * exception on to the previous handler. Each upload gets a CrashUploadCallback tied to its file
 * name, and that callback decides whether CrashFileDeleter removes the file.
 */
package im.fir.sdk.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import im.fir.sdk.FIR;
import im.fir.sdk.data.ReportClient;
import im.fir.sdk.module.AppInfo;
import im.fir.sdk.module.CrashInfo;
import im.fir.sdk.utils.AppInfoUtils;
import im.fir.sdk.utils.JsonUtils;
import im.fir.sdk.utils.Logger;
import im.fir.sdk.utils.SignUtils;
import im.fir.sdk.utils.StringHasher;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * customer crash handler
 *
 */
public  final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The default handler that was in place before this one; it may be null.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Package-private so that CrashFileDeleter can reach the files directory.
     */
    Context context;

    public CrashHandler(Context context) {
        this.context = context;
        // Captured before the replacement; read afterwards, it would be this handler itself, and
        // uncaughtException would call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Runs on the caller's thread during init; the network sends are handed to ReportClient.
        uploadCachedCrashes();
    }

    /**
     * 转化异常信息
     *
     * @param throwable exception
     * @return stacktrace info.
     */
    private static String stackTraceToString(Throwable throwable) {

        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);

        // After the full trace, each cause in the chain is printed again on its own.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        return writer.toString();
    }


    /**
     * 构建 Crash JSON 数据
     */
    private String buildCrashJson(Throwable throwable, String requestID) {
        try {
            JSONObject deviceInfoJson = AppInfoUtils.getDeviceInfo(this.context);
            AppInfo.packageName = this.context.getPackageName();
            AppInfo.versionCode = "" + this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            AppInfo.versionName = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            JSONObject appInfoJson = AppInfo.getJsonInfo();

            String stackTrace = stackTraceToString(throwable);

            CrashInfo.exceptionMessage = throwable.toString();
            CrashInfo.stackTrace = stackTrace;
            // The hash combines the trace with the version code and name, so the same crash in
            // another build, e.g. versionCode "42" versus "43", gets a different hash.
            CrashInfo.hash = StringHasher.hash(stackTrace + AppInfo.versionCode + AppInfo.versionName);
            JSONObject crashInfoJson = CrashInfo.getJsonInfo();

            String requestTimeStamp = System.currentTimeMillis() / 1000L + "";

            JSONObject returnObj = new JSONObject();
            // customize is added only when the custom data converts to a non-empty JSON object; a
            // null or empty result leaves the key out.
            if (getCustomJson() != null && getCustomJson().length() > 0)
                returnObj.put("customize", getCustomJson());
            returnObj.put("app", appInfoJson);
            returnObj.put("crash", crashInfoJson);
            returnObj.put("device", deviceInfoJson);
            returnObj.put("ts", requestTimeStamp);
            returnObj.put("key", FIR.generalKey);
            // requestID is also the name of the file the report is saved in, so every resend of
            // that file carries the same request_id.
            returnObj.put("request_id", requestID);
            returnObj.put("sign", SignUtils.sign(requestTimeStamp, FIR.generalKey));

            return returnObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Null after a JSON or package-lookup error.
        return null;
    }

    /**
     * 加载本地崩溃信息
     */
    private HashMap loadCrashLogs() {
        // Maps each file name to its contents; the map is empty when the folder does not exist or
        // holds no files.
        HashMap<String, String> logMap = new HashMap<String, String>();

        try {
            String path = context.getFilesDir() + "/crashLog";
            Log.e("path", path);

            File dir = new File(path);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files.length > 0)
                    for (int i = 0; i < files.length; i++) {

                        String fileName = files[i].getName();
                        FileInputStream fin = new FileInputStream(path + "/" + fileName);
                        DataInputStream in = new DataInputStream(fin);
                        // available() on the local file stream serves as the file size, and the
                        // whole file is read with one read call.
                        byte[] bytes = new byte[in.available()];
                        in.read(bytes);
                        String result = EncodingUtils.getString(bytes, "UTF-8");
                        fin.close();

                        logMap.put(fileName, result);
                    }
            }
        } catch (IOException e) {
            // An IOException ends the scan; files read before it stay in the map and are still
            // uploaded.
            e.printStackTrace();
        }

        return logMap;
    }


    /**
     * 通过网络上传本地保存的 crash 数据
     */
    private void uploadCachedCrashes() {

        boolean isConnected = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo[] networkInfoArray = manager.getAllNetworkInfo();

        if (networkInfoArray != null) {
            for (NetworkInfo info : networkInfoArray) {
                if (NetworkInfo.State.CONNECTED == info.getState()) {
                    isConnected = true;
                    break;
                }
            }
        }

        // With no network in the CONNECTED state nothing is sent, and the files stay for the next
        // init.
        if (!isConnected) {
            Logger.warn("CrashHandler","please check your network");
            return;
        }

        HashMap<String, String> crashLogs = loadCrashLogs();

        final ReportClient httpClient = ReportClient.getInstance();

        // Each file is sent on its own, and only its callback decides whether that file is
        // deleted.
        for (String fileName : crashLogs.keySet()) {
            String log = crashLogs.get(fileName);

            Logger.debug(log);

            try {
                httpClient.send(context, new StringEntity(log, "UTF-8"), new CrashUploadCallback(this, fileName));
            } catch (final UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Any exception from the conversion yields null, which buildCrashJson treats as no custom
     * data.
     */
    private static JSONObject getCustomJson() {

        JSONObject customJson = null;
        try {
            Map customMap = FIR.getCustomData();
            customJson = JsonUtils.toJson(customMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customJson;

    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        try {
            // With a null throwable no report is written, but the exception is still passed on
            // below.
            if (e != null) {
                final String requestID = UUID.randomUUID().toString();
                String jsonData = buildCrashJson(e, requestID);
                Logger.debug("crash---> " + jsonData);

                try {

                    String path = context.getFilesDir() + "/crashLog/";

                    File file = new File(path);
                    if (!file.exists())
                        file.mkdirs();

                    // The file name is a fresh UUID each time, so the append mode normally starts
                    // a new file.
                    path += requestID;
                    OutputStream out = null;
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(
                                path, true));

                        // If buildCrashJson returned null, getBytes throws and the outer catch
                        // logs the error, so no file is written.
                        out.write(jsonData.getBytes());
                        out.flush();
                        out.close();

                    } catch (final FileNotFoundException exception) {
                        exception.printStackTrace();
                    } catch (final IOException ex) {
                        ex.printStackTrace();
                    }


                } catch (Exception e1) {
                    Logger.error("an error occured while writing file... " + e1);
                }
            }

            // Forwarding to the previous handler lets the platform's usual crash handling, such as
            // ending the process, still happen after the report is saved.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                Logger.error("FirCrashHandler is disable,please check.");
            }
        } catch (Throwable reportFailure) {
            // Any failure while reporting still hands the exception on, so the crash is not
            // swallowed.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }


}
