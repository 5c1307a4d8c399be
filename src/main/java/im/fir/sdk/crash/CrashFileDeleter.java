/*
 * Runnable that deletes one cached crash report from the crashLog folder under the app's files
 * directory; CrashUploadCallback starts it on its own thread.
 */
package im.fir.sdk.crash;

import im.fir.sdk.utils.Logger;

import java.io.File;

final class CrashFileDeleter implements Runnable{
    final CrashHandler crashHandler;
    final String fileName;
    CrashFileDeleter(CrashHandler crashHandler, String fileName) {
        this.crashHandler = crashHandler;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        String filePath = crashHandler.context.getFilesDir() + "/crashLog/" + fileName;
        Logger.info(filePath);

        File file = new File(filePath);
        // A missing path or a directory at that path is left untouched.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
}
