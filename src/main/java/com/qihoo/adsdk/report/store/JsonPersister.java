/*
 * Keeps one JSON object of key/value pairs in a file under the app's storage directory, named from
 * the app key, and writes it back to disk on every put. The shared instance loads the file once
 * when the class initializes. Getters read from memory and reload from disk only when throwOnError
 * is set. Errors are logged and swallowed, unless throwOnError is true, in which case they are
 * rethrown as RuntimeException.
 */
package com.qihoo.adsdk.report.store;

import android.content.Context;

import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.StorageUtil;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public final class JsonPersister {

    /**
     * Built during class initialization. If no context or app key is available yet, filePath stays
     * null and data starts empty, and each later openFile call tries to resolve the path again.
     */
    private static JsonPersister INSTANCE = new JsonPersister();
    protected File file;
    protected String filePath;
    protected JSONObject data;
    protected static boolean throwOnError;

    private JsonPersister() {
        load(throwOnError);
        if (data == null) data = new JSONObject();
    }

    public static JsonPersister getInstance() {
        return INSTANCE;
    }

    private static void logError(Throwable e) {
        CommonUtils2.logException("QHA_JSON_PERSISTER", "", e);
        if (throwOnError) throw new RuntimeException(e);
    }

    /**
     * doInit only matters when the stored string reads back empty: data is then replaced by a
     * fresh empty object instead of keeping earlier entries.
     */
    private void load(boolean doInit) {
        String ss = null;
        RandomAccessFile raf = openFile();
        if (raf == null) {
            return;
        }
        try {
            // an empty file leaves the current data untouched
            if (raf.length() <= 0) {
                return;
            }
            // readUTF reads the two-byte length prefix that writeUTF wrote, so any bytes left past
            // that string by an earlier, longer write are not read.
            ss = raf.readUTF();
        } catch (Throwable e) {
            logError(e);
        } finally {
            try {
                raf.close();
            } catch (Throwable e) {
                //do nothing
            }
        }
        if (ss != null && ss.length() > 0) {
            try {
                data = new JSONObject(ss);
            } catch (Throwable e) {
                logError(e);
            }
        } else if (doInit) {
            data = null;
        }

        if (data == null) data = new JSONObject();
    }

    private RandomAccessFile openFile() {
        if (filePath == null) {
            Context context = AppInfo.getContext();
            String appKey = CommonUtils2.getAppKey(context);
            if (context != null && appKey != null) {
                filePath = StorageUtil.getDir(context) + "QHA_JSON_PERSISTER_" + appKey;
            }
        }

        if (filePath == null) return null;

        try {

            if (file == null) file = new File(filePath);
            file.getParentFile().mkdirs();
            RandomAccessFile raf = new RandomAccessFile(file, "rws");
            return raf;
        } catch (Throwable t) {
            logError(t);
        }

        return null;
    }

    private boolean hasKey(String key) {
        if (throwOnError) load(throwOnError);
        return data != null && data.has(key);
    }

    /**
     * Rewrites the whole object from offset 0 on each call. writeUTF caps the encoded form at
     * 65535 bytes, and a larger object throws, which is logged. A null key throws inside data.put
     * and is logged by the outer catch.
     */
    public final JsonPersister put(String key, Object value) {
        if (data == null) data = new JSONObject();

        try {
            data.put(key, value);

            if (data == null) return this;
            RandomAccessFile raf = openFile();
            if (raf == null) return this;
            try {
                raf.writeUTF(data.toString());
            } catch (Throwable e) {
                logError(e);
            } finally {
                try {
                    raf.close();
                } catch (Throwable e) {
                    //do nothing
                }
            }

        } catch (Throwable t) {
            logError(t);
        }

        return this;
    }

    public final String getString(String key) {
        if (!hasKey(key)) return null;
        try {
            return data.getString(key);
        } catch (Throwable e) {
            logError(e);
        }
        return null;
    }

    /**
     * getLong also converts numeric strings; a value that can't be read as a number is logged and
     * gives null.
     */
    public final Long getLong(String key) {
        if (!hasKey(key)) return null;
        try {
            return data.getLong(key);
        } catch (Throwable e) {
            logError(e);
        }
        return null;
    }

}
