/*
 * Callback with one method for each outcome of a token request: a token, a cancel or an error.
 */
package im.fir.android.interfaces;

public interface GetTokenListener {
    void onToken(String token);
    void onCancel();
    void onError(Exception e);
}
