package im.fir.android.utils;

import android.net.Uri;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;

public class SnsManager {

    /** Unguessable and fixed for this run, so every URL built in it carries the same state. */
    private static final String STATE = new BigInteger(130, new SecureRandom()).toString(32);

    /** Where QQ sends the user back; isStateValid checks callbacks to it. */
    private static final String QQ_REDIRECT_URI = "http://service.example/api/v2/oauth/qq/callback";

    /**
     * Response type "token" asks for the access token in the redirect itself, rather than a code
     * to exchange later.
     */
    public static String weiboAuthUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", "YOUR_WEIBO_CLIENT_ID");
        params.put("response_type", "token");
        params.put("redirect_uri", "http://service.example/api/v2/oauth/sina/callback");
        params.put("display", "mobile");
        return "https://api.weibo.com/oauth2/authorize?" + encodeParams(params);
    }

    public static String qqAuthUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", "YOUR_QQ_CLIENT_ID");
        params.put("which", "ConfirmPage");
        params.put("response_type", "code");
        params.put("redirect_uri", QQ_REDIRECT_URI);
        params.put("display", "mobile");
        // The state value comes back unchanged on the callback; isStateValid checks it.
        params.put("state", STATE);
        return "http://openapi.qzone.qq.com/oauth/show?" + encodeParams(params);
    }

    public static String githubAuthUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", "YOUR_GITHUB_CLIENT_ID");
        params.put("redirect_uri", "http://service.example/api/v2/oauth/github/callback");
        return "https://github.com/login/oauth/authorize?" + encodeParams(params);
    }

    /**
     * False for a QQ callback whose state is not the one this run sent, i.e. a forged one.
     */
    public static boolean isStateValid(String url) {
        return !url.startsWith(QQ_REDIRECT_URI)
                || STATE.equals(Uri.parse(url).getQueryParameter("state"));
    }

    /**
     * Joins entries as key=value pairs separated by '&', both sides URL-encoded, e.g.
     * {display=mobile} gives "display=mobile". Pair order follows HashMap iteration, not insertion
     * order. A null map gives "".
     */
    public static String encodeParams(HashMap<String, String> params) {
        if (params == null) return "";
        StringBuilder encodedParams = new StringBuilder();
        boolean first = true;
        for (String key : params.keySet()) {
            if (first) first = false;
            else encodedParams.append("&");
            String value = params.get(key);
            encodedParams.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));
        }
        return encodedParams.toString();
    }
}
