package im.fir.sdk.utils;

import android.os.AsyncTask;

/**
 * Runs SDK background work.
 */
public class ThreadUtils {

    /** runs the task on the shared thread pool, so it does not wait behind other tasks */
    public static void execute(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
