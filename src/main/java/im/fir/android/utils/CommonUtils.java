/*
 * Small device helpers: launching an AsyncTask, checking the network, reading the app version
 * name, hiding the soft keyboard and testing the locale. isNetworkAvailable and isChineseLocale
 * use FirApplication.getContext() rather than a context from the caller.
 */
package im.fir.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

import im.fir.android.app.FirApplication;

public class CommonUtils {

    public static void executeTask(AsyncTask asyncTask,Object... params) {
        // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor.
        // THREAD_POOL_EXECUTOR lets several tasks run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) FirApplication
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the method returns false without calling isAvailable.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            // Concatenating with "" turns a null versionName into the string "null". If the
            // package lookup fails, the method returns null.
            versionName = "" + context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 如果没有获取到
            e.printStackTrace();
        }
        return versionName;
    }
    
    public static void hideKeyboard(Activity activity) {
        // peekDecorView returns null while the window has no decor view yet, and then nothing is
        // hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isChineseLocale() {
        final Configuration configuration = FirApplication.getContext().getResources().getConfiguration();
        final Locale locale = configuration.locale;
        final String language = locale.getLanguage();
        // getLanguage returns only the language code, so every Chinese region passes this test.
        return language.endsWith("zh");
    }

}
