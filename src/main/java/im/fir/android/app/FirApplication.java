/*
 * The Application keeps itself in a static field for getContext, and in onCreate it sets up
 * ActiveAndroid, the image loader and the FIR SDK. login and signUp call handle.start, then post
 * through FirApiConnector. AccountResponseHandler either saves the returned token and user or
 * passes an error message and code to the handle. checkUpdate asks the FIR SDK for the latest
 * version and answers the callback with a Bundle in every outcome: "isNeedUpdate", plus
 * "changeLog" and "updateUrl" when the SDK returns a version. Errors and failures both give a
 * no-update bundle.
 */
package im.fir.android.app;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.activeandroid.ActiveAndroid;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import im.fir.android.data.FirApiConnector;
import im.fir.android.interfaces.NetworkHandle;
import im.fir.android.module.AccessToken;
import im.fir.android.module.User;
import im.fir.sdk.FIR;
import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.version.AppVersion;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FirApplication extends Application {

    /**
     * This is set in onCreate, so getContext returns null before that.
     */
    private static FirApplication instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // It is assigned before the steps below, so any of them that calls getContext already gets
        // this instance.
        instance = this;
        ActiveAndroid.initialize(this);
        // The image loader is set up only if it is not already set up in this process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        FIR.init(this);
    }

    /**
     * The signed-in user, or null when none is stored.
     */
    public User getCurrentUser() {
        return User.findFirst();
    }

    public static void login(Context context, String email, String pwd, NetworkHandle handle) {
        // start is called before the request is sent, so the handle always hears start before any
        // response.
        handle.start();
        FirApiConnector.getInstance().login(email, pwd, new AccountResponseHandler(handle));
    }

    public static void signUp(Context context, String email, String pwd, NetworkHandle handle) {
        handle.start();
        FirApiConnector.getInstance().signUp(email, pwd, new AccountResponseHandler(handle));
    }

    /**
     * Stores the token and user of a sign-in/sign-up answer, or reports the error's message and
     * code ("0" when there is no error body).
     */
    private static class AccountResponseHandler extends JsonHttpResponseHandler {
        private final NetworkHandle handle;

        AccountResponseHandler(NetworkHandle handle) {
            this.handle = handle;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // "user" is read first, so an answer without it throws before anything is saved.
                JSONObject user = response.getJSONObject("user");
                AccessToken.fromJson(response).save();
                User.fromJson(user).save();
            } catch (JSONException e) {
                // A body that cannot be parsed is reported like a failure with no body, as message
                // "" and code "0", and onFinish is not called.
                handle.onResponse("", "0");
                return;
            }
            // onFinish is reached only after both the token and the user have been saved.
            handle.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (errorResponse == null) {
                handle.onResponse("", "0");
            } else {
                // For example, {"message":"x","code":7} gives ("x", "7"). A missing code gives "0"
                // and a missing message gives "".
                handle.onResponse(errorResponse.optString("message", ""),
                        String.valueOf(errorResponse.optInt("code", 0)));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A body that is not JSON carries no message or code.
            handle.onResponse("", "0");
        }
    }

    /**
     * Exactly one of the four handled outcomes calls the callback. onStart and onFinish report
     * nothing.
     */
    public void checkUpdate(final UpdateCallback callback) {
        FIR.checkVersion(this, new VersionCheckCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Exception e) {
                callback.onUpdateChecked(noUpdate());
            }

            @Override
            public void onFailure(String response, int errorCode) {
                callback.onUpdateChecked(noUpdate());
            }

            @Override
            public void onVersionResult(AppVersion version, boolean needUpdate) {
                // These are the keys that callers read. PreferenceFragment checks "isNeedUpdate"
                // and "updateUrl".
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNeedUpdate", needUpdate);
                bundle.putString("changeLog", version.getChangeLog());
                bundle.putString("updateUrl", version.getUpdateUrl());
                callback.onUpdateChecked(bundle);
            }
        });
    }

    /**
     * Only "isNeedUpdate" is set here, so getString for "changeLog" or "updateUrl" returns null.
     */
    private static Bundle noUpdate() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedUpdate", false);
        return bundle;
    }

    public interface UpdateCallback {
        void onUpdateChecked(Bundle bundle);
    }
}
