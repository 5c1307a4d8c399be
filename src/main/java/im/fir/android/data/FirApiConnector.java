/*
 * A lazily created single instance around one AsyncHttpClient. Its cookies live in a
 * PersistentCookieStore built on FirApplication.getContext, so the first getInstance needs
 * FirApplication.onCreate to have run. Each request URL is the manifest API base followed by a
 * path. Login and sign-up post email and password as form parameters. cancelAll stops pending
 * requests only when the client exists, and does not create one.
 */
package im.fir.android.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import im.fir.android.app.FirApplication;
import im.fir.sdk.utils.AppInfoUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Single http client for the service's API; its cookies persist across launches.
 */
public class FirApiConnector {

    private static FirApiConnector instance;

    private final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * This is the same store the client reads and writes cookies through.
     */
    public PersistentCookieStore cookieStore;

    private FirApiConnector() {
        cookieStore = new PersistentCookieStore(FirApplication.getContext());
        client.setCookieStore(cookieStore);
    }

    /**
     * Being synchronized means that calls racing on first use still create only one instance.
     */
    public static synchronized FirApiConnector getInstance() {
        if (instance == null) {
            instance = new FirApiConnector();
        }
        return instance;
    }

    public static synchronized void cancelAll() {
        if (instance != null) {
            // true lets requests that are already running be interrupted.
            instance.client.cancelAllRequests(true);
        }
    }

    /**
     * The API base from the manifest meta-data "FIR_API_BASE", e.g. "http://127.0.0.1:18080".
     */
    public static String getApiBase() {
        // The value is read again on every call and not cached. For example, login posts to this
        // base plus "/login".
        return AppInfoUtils.getMetaString(FirApplication.getContext(), "FIR_API_BASE");
    }

    public void get(String url, ResponseHandlerInterface handler) {
        client.get(url, handler);
    }

    /**
     * Fetches the signed-in user with a session cookie (e.g. from an OAuth web login).
     */
    public void fetchUser(Context context, String cookie, ResponseHandlerInterface handler) {
        // The given cookie goes out as an explicit header on this request only.
        Header[] headers = {new BasicHeader("Cookie", cookie)};
        client.get(context, getApiBase() + "/user", headers, null, handler);
    }

    public void sendFeedback(String email, String content, String info, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("content", content);
        params.put("info", info);
        // email, content and info are sent as form parameters.
        client.post(getApiBase() + "/feedback", params, handler);
    }

    public void login(String email, String pwd, ResponseHandlerInterface handler) {
        client.post(getApiBase() + "/login", account(email, pwd), handler);
    }

    public void signUp(String email, String pwd, ResponseHandlerInterface handler) {
        client.post(getApiBase() + "/signup", account(email, pwd), handler);
    }

    /**
     * login and signUp share this method, so both send the fields "email" and "password".
     */
    private static RequestParams account(String email, String pwd) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", pwd);
        return params;
    }
}
