package unnamed;

import java.io.File;

/** The device-id SDK's file helper, written from its one caller here (ProcessFileLock). */
final class LogUtil {

    private LogUtil() {
    }

    /** Makes the folder at path, with its parents, where it is missing. */
    static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
