package im.fir.sdk.utils;

/**
 * Signs report requests.
 */
public class SignUtils {

    /** the signature of a request: the hash of key followed by timestamp */
    public static String sign(String timestamp, String key) {
        return StringHasher.hash(key + timestamp);
    }
}
