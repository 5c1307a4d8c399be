/*
 * Holds shared string constants: client ids, an app secret, callback and user-info endpoints, and
 * SINA_SCOPE, a list of permission names joined by commas.
 */
package im.fir.android.interfaces;

public interface Constants {
    public static final String SINA_CLIENT_ID = "YOUR_SINA_CLIENT_ID";
    public static final String QQ_CLIENT_ID = "YOUR_QQ_CLIENT_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String SINA_CALLBACK_URL = "http://platform.example/api/v2/oauth/sina/callback";
    public static final String QQ_CALLBACK_URL = "http://platform.example/api/v2/oauth/qq/callback";
    public static final String GITHUB_CALLBACK_URL = "http://platform.example/api/v2/oauth/github/callback";
    public static final String USER_INFO_URL = "http://platform.example/user/info";
    /**
     * The pieces are joined with no spaces, so every segment except the last must end in a comma,
     * or two names run together.
     */
    public static final String SINA_SCOPE =
            "email,"
            + "direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,"
            + "statuses_to_me_read,follow_app_official_microblog,"
            + "invitation_write";
    public static final String EMPTY_STRING = "";
}
