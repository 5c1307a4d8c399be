/*
 * Callback contract for AppVersion update checks, reporting start, finish, errors, HTTP failures
 * and whether an update is needed.
 */
package im.fir.sdk.callback;

import im.fir.sdk.version.AppVersion;

/**
 * Version check callback
 */
public interface VersionCheckCallback {

    void onStart();

    void onFinish();

    void onError(Exception e);

    void onFailure(String response, int errorCode);

    void onVersionResult(AppVersion version, boolean needUpdate);
}
