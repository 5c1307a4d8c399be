/*
 * Network job contract: a start method plus callbacks for a response and for finishing.
 */
package im.fir.android.interfaces;

public interface NetworkHandle {
    void onResponse(String data, String headers);
    void onFinish();
    void start();
}
