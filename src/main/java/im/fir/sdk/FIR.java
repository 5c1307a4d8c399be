/*
 * Entry point of the SDK: init reads and checks the general key, posts a signed init report
 * through ReportClient, and only on success installs a CrashHandler and creates the custom-data
 * map. The key is a public static, so it can be set in code before init instead of coming from
 * manifest meta-data. CrashHandler reads the custom-data map through getCustomData when it builds
 * a crash report, and reads generalKey to sign it. checkVersion and checkVersionWithId do not
 * depend on init and hand off to AppVersion.
 */
package im.fir.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.crash.CrashHandler;
import im.fir.sdk.data.ReportClient;
import im.fir.sdk.module.AppInfo;
import im.fir.sdk.module.CrashInfo;
import im.fir.sdk.utils.AppInfoUtils;
import im.fir.sdk.utils.Logger;
import im.fir.sdk.utils.SignUtils;
import im.fir.sdk.utils.StringHasher;
import im.fir.sdk.version.AppVersion;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FIR {
    public static String sdkVersion = "1.2.6";
    /**
     * If generalKey is already non-null when init runs, the manifest entry is not read;
     * CrashHandler also reads it to sign crash reports.
     */
    public static String generalKey, appSecret;
    private static CrashHandler crashHandler;
    /**
     * Null until init succeeds; a raw Map holding the String keys and values given to
     * putCustomData.
     */
    private static Map customData;


    /**
     * init sdk with context,please put this statement in your onCreate
     * 使用 context 初始化 sdk，请在 Application 的 onCreate 中调用这句代码
     * @param context
     */
    public static void init(Context context) {

        // A second successful init creates another CrashHandler, which keeps the first one as its
        // previous handler, and replaces customData with an empty map.
        if(verifyGeneralKey(context)){
            crashHandler = new CrashHandler(context);
            customData = new HashMap();
        }
        else {
            Logger.error("init sdk error");
        }

    }

    /**
     * Returns true only for a key that is non-empty and not the placeholder, and whose characters
     * 16 to 31 equal characters 16 to 31 of the hash of its first 16 characters followed by
     * "block". The key must therefore be at least 32 characters long.
     */
    private static boolean verifyGeneralKey(Context context) {
        boolean result = false;

        if(generalKey == null)
            generalKey = AppInfoUtils.getMetaString(context, "BUG_HD_SDK_GENERAL_KEY");

        if (generalKey == null || generalKey.equals("") || generalKey.equals("YOUR_GENERAL_KEY"))
            Logger.error("Please enter your general_key,init error!");
        else {
            if (generalKey == null)
                Logger.error("Please enter your general_key,init error!");
            else {
                String apiKey = generalKey.substring(0, 16);
                String sign1 = generalKey.substring(16, 32);
                String sign2 = StringHasher.hash(apiKey + "block").substring(16, 32);

                if(!sign1.equals(sign2))
                    Logger.error("invaild general_key,init error!");
                else
                    result = true;
            }
        }

        // The init report is posted here, before init creates the CrashHandler, and only for a key
        // that passed the check.
        if(result)
            sendInitRequest(context, generalKey);

        return result;
    }


    /**
     * enables or disables debug logging
     * @param enabled
     */
    public static void setDebugMode(boolean enabled) {
        Logger.debugMode = enabled;
    }


    /** checks for update async
     * 检查更新
     * @param context
     * @param callback
     */
    public static void checkVersion(Context context, VersionCheckCallback callback) {
        // The package name comes from the manifest meta-data entry "package_Name", not from
        // context.getPackageName().
        String packageName = AppInfoUtils.getMetaData(context).getString("package_Name");
        AppVersion.checkAppUpdate(context, packageName, callback);

    }


    /**
     * checks for update with appId
     * 使用应用ID检查更新
     *
     * @param context
     * @param appId
     * @param callback
     */
    public static void checkVersionWithId(Context context, String appId, VersionCheckCallback callback) {
        String packageName = AppInfoUtils.getMetaData(context).getString("package_Name");
        AppVersion.checkUpdate(context, packageName, appId, callback);

    }

    /**
     * send init completed to the server
     * 向服务器发送初始化完成信号
     * @param context context
     * @param api_key api_key
     */
    private static void sendInitRequest(final Context context, String api_key) {
        // buildInitJson returns null if the device or package data cannot be read.
        String jsonData = buildInitJson(context);
        ReportClient httpClient = ReportClient.getInstance();
        try {
            // InitCallback only logs the server's answer, so a failed init request does not change
            // the result of init.
            httpClient.post(context, new StringEntity(jsonData, "UTF-8"), new InitCallback());
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

    }


    private static String buildInitJson(Context context) {
        try {
            JSONObject deviceInfoJson = AppInfoUtils.getDeviceInfo(context);
            AppInfo.packageName = context.getPackageName();
            // Concatenating with the empty string turns the int versionCode into text, e.g. 42
            // becomes "42".
            AppInfo.versionCode = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            AppInfo.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            JSONObject appInfoJson = AppInfo.getJsonInfo();
            JSONObject crashInfoJson = CrashInfo.getJsonInfo();

            // Seconds since the epoch as text: 1234567 ms divided by 1000L gives "1234". The same
            // string goes to SignUtils.sign, so ts and sign always match.
            String requestTimeStamp = System.currentTimeMillis() / 1000L + "";
            String requestID = UUID.randomUUID().toString();

            JSONObject returnObj = new JSONObject();

            returnObj.put("app", appInfoJson);
            returnObj.put("crash", crashInfoJson);
            returnObj.put("device", deviceInfoJson);
            returnObj.put("ts", requestTimeStamp);
            returnObj.put("key", generalKey);
            returnObj.put("request_id", requestID);
            returnObj.put("sign", SignUtils.sign(requestTimeStamp, generalKey));
            Logger.debug(returnObj.toString());
            return returnObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after a JSON or package-lookup error.
        return null;
    }


    /**
     * put custom data
     * 插入自定义数据
     *
     * @param key
     * @param value
     */
    public static void putCustomData(String key, String value) {

        // A null value is stored as the four-character string "null" rather than as a null entry.
        if (value == null)
            value = "null";

        // Before a successful init, customData is null; the resulting exception is caught here and
        // the value is dropped.
        try {
            customData.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return customer data in map.
     */
    public static Map getCustomData() {
        // Returns the live map, so changes made through it show up in later crash reports.
        return customData;
    }


    /**
     * remove one entry from the custom data map
     * @param key
     */

    public static void removeCustomData(String key) {
        // Null keys and keys that are not present are ignored.
        if (key != null) {
            if (customData.keySet().contains(key))
                getCustomData().remove(key);
        }

    }

    /**
     * delete all data in custom data map
     * <p/>
     * 清除所有的自定义属性
     */
    public static void clearCustomData() {
        getCustomData().clear();
    }

}
