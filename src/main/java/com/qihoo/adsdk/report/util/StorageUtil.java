package com.qihoo.adsdk.report.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The agent's folder in the app's files and whole-file text reads and writes.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /** Ends with a separator. */
    public static String getDir(Context context) {
        File dir = new File(AppInfo.getReportContext(context).getFilesDir(), "qhstat");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** Null when the file is missing or unreadable. */
    public static String read(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return CommonUtils2.readStream(in, "UTF-8");
        } catch (Throwable e) {
            CommonUtils2.logError("Storage", "read", e);
            return null;
        }
    }

    public static void write(String path, String text) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            CommonUtils2.logError("Storage", "write", e);
        }
    }
}
