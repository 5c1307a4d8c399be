package im.fir.android.utils;

import java.net.URLEncoder;
import java.util.HashMap;

public class SnsManager {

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
        params.put("redirect_uri", "http://service.example/api/v2/oauth/qq/callback");
        params.put("display", "mobile");
        // The state value comes back unchanged on the callback.
        params.put("state", "Service.example");
        return "http://openapi.qzone.qq.com/oauth/show?" + encodeParams(params);
    }

    public static String githubAuthUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", "YOUR_GITHUB_CLIENT_ID");
        params.put("redirect_uri", "http://service.example/api/v2/oauth/github/callback");
        return "https://github.com/login/oauth/authorize?" + encodeParams(params);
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
