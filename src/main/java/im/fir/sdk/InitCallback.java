/*
 * Callback for the init request sent by FIR: it logs the server's reply through Logger.debug and
 * does nothing on failure, start or finish.
 */
package im.fir.sdk;

import im.fir.sdk.callback.FIRResultCallback;
import im.fir.sdk.utils.Logger;

final class InitCallback extends FIRResultCallback{
    @Override
    public final void onSuccess(String response) {
        Logger.debug("init success: " + response);

    }

    @Override
    public final void onFailure(String response, int errorCode) {

    }

    @Override
    public final void finish() {

    }

    @Override
    public final void start() {

    }
}
