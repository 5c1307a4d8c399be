package im.fir.sdk.version;

import android.content.Context;

import im.fir.sdk.callback.FIRResultCallback;
import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.utils.ThreadUtils;

/**
 * Adapts FIRResultCallback to VersionCheckCallback for checkUpdate. Start, finish and failure are
 * passed straight through.
 */
final class AppVersion$1 extends FIRResultCallback {


    final Context val$context;

    final VersionCheckCallback val$callback;

    AppVersion$1(Context context, VersionCheckCallback callback) {
        super();
        val$context = context;
        val$callback = callback;
    }

    @Override
    public final void onSuccess(final String data) {
        // Parsing runs in AppVersion$1$1, and the callback hears about it from onPostExecute.
        ThreadUtils.execute(new AppVersion$1$1(this, data));
    }

    @Override
    public final void onFailure(String msg, int code) {
        // Request failures arrive here, while parse failures arrive as onError.
        val$callback.onFailure(msg, code);
    }

    @Override
    public final void finish() {
        val$callback.onFinish();
    }

    @Override
    public final void start() {
        val$callback.onStart();
    }
}
