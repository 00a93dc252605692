/*
 * Builds the SDK's log directory under external storage, creates it if missing and returns its
 * path with a trailing separator.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class DirUtil {
    private static final String TAG = "DirUtil";
    private static final String ROOT = "LiveCloud";

    /**
     * sdcard/LiveCloud/ 返回该目录
     */
    private static String getRoot(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), ROOT);
        return file.getAbsolutePath();
    }

    /**
     * 返回 LiveCloud/Log/ + subDir 目录
     */
    public static String getLogDir(Context context, String subDir) {
        // A null context gives an empty string instead of a path.
        if (context == null) {
            return "";
        }
        File file = new File(getRoot(context), "Log" + File.separator);
        if(!TextUtils.isEmpty(subDir)) {
            // For example, subDir crash gives external storage/LiveCloud/Log/crash/.
            file = new File(file, subDir + File.separator);
        }
        // A mkdirs failure is only logged; the path is returned whether or not the directory
        // exists.
        if (!file.exists()) {
            boolean created = file.mkdirs();
            Logger.d(TAG, "log dir: " + file.getAbsolutePath() + " isCreated: " + created);
        }
        return file.getAbsolutePath() + File.separator;
    }
}
