/*
 * Keeps small JSON key-value maps in encoded files. The main one is "dc_cache_file" in the app's
 * internal qhDeviceSDK directory; other named files sit in a directory on external storage. Each
 * read and each write holds the "Device_File" ProcessFileLock. Reads decode the whole file with
 * ByteCodec and parse it as JSON. Writes read the current object, put one key, and write the whole
 * object back through a temporary file renamed over the target. Errors are swallowed and surface
 * as the default value, an empty string or false.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.adsdk.qhdeviceid.QHDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class JsonFileCache {
    /**
     * Filled by the first getCacheDir call and reused afterwards.
     */
    private static String cacheDir = null;

    /**
     * Returns defValue when the file is missing, empty or unreadable, lacks the key, or holds a
     * value that cannot be read as a long.
     */
    public static long getLong(Context context, String key, long defValue) {
        long result = defValue;
        try {
            String json = readFile(context, getInternalDir(context), "dc_cache_file");
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                if (object.has(key)) {
                    result = object.getLong(key);
                }
            }
        } catch (Throwable e) {

        }
        return result;
    }

    static String getCacheDir() {
        if (cacheDir == null) {
            // replace("//", "/") collapses any doubled slash produced by the concatenation.
            cacheDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + QHDevice.c + "/").replace("//", "/");
        }
        LogUtil.ensureDir(cacheDir);
        return cacheDir;
    }

    public static String getInternalDir(Context context) {
        String targetPath = context.getFilesDir().getPath() + File.separator + "qhDeviceSDK";
        LogUtil.ensureDir(targetPath);
        return targetPath;
    }

    static String readFile(Context context, String filePath, String fileName) {
        // An empty directory argument falls back to the external cache directory.
        if (TextUtils.isEmpty(filePath)) {
            filePath = getCacheDir();
        }

        String str = "";

        File file = new File(filePath, fileName);

        if (!file.exists()) {
            return str;
        }

        // Files above 102400 bytes (100 KiB) are deleted and read as empty instead of being
        // loaded.
        if (file.length() > 102400L) {
            LogUtil.log("FileUtils", "超出大小限制:102400", null);
            file.delete();
            return str;
        }

        FileInputStream in = null;
        ProcessFileLock processLock = null;
        ByteArrayOutputStream bytes = null;
        try {
            processLock = ProcessFileLock.openNamed(context, "Device_File");
            processLock.acquire();

            in = new FileInputStream(file);

            bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Copies the file into memory in 1024-byte chunks before decoding.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            bytes.flush();

            str = ByteCodec.decode("", bytes.toByteArray());
            LogUtil.log("FileUtils", str, null);
            return str;
        } catch (Throwable e) {
            // Any failure while reading or decoding deletes the file, so later reads start from an
            // empty map.
            file.delete();
            LogUtil.log("FileUtils", "", e);
            return "";
        } finally {
            LogUtil.closeQuietly(in);
            LogUtil.closeQuietly(bytes);
            // Released and closed in finally, so an exception above still frees the lock for other
            // threads and processes.
            if (processLock != null) {
                try {
                    processLock.release();
                    processLock.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Read-modify-write of a single key. A missing or empty file starts a fresh object. Returns
     * the writeFile result, or false on any exception.
     */
    public static boolean putValue(Context context, String key, Object value) {
        try {
            String json = readFile(context, getInternalDir(context), "dc_cache_file");
            JSONObject object;
            if (TextUtils.isEmpty(json)) {
                object = new JSONObject();
            } else {
                object = new JSONObject(json);
            }
            object.put(key, value);
            return writeFile(context, getInternalDir(context), "dc_cache_file", object.toString());
        } catch (Throwable e) {
            LogUtil.log("FileUtils", "", e);
        }
        return false;
    }

    static boolean writeFile(Context context, String filePath, String fileName, String content) {
        if (TextUtils.isEmpty(filePath)) {
            filePath = getCacheDir();
        }

        // Without a file name nothing is written and false is returned.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        boolean result = false;
        FileOutputStream out = null;
        ProcessFileLock processLock = null;

        // Null content is written as an empty string.
        content = content == null ? "" : content;
        try {

            processLock = ProcessFileLock.openNamed(context, "Device_File");
            processLock.acquire();
            // Bytes go to "<name>_temp" first, and the target is replaced by rename only after
            // they are written. The rename result is the return value.
            File tempFile = new File(filePath, fileName + "_temp");
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            File file = null;
            if (!tempFile.exists()) {
                LogUtil.log("FileUtils", "开始创建文件" + fileName, null);
                try {
                    tempFile.createNewFile();
                    LogUtil.log("FileUtils", "" + fileName + "", null);
                } catch (IOException e) {
                    LogUtil.log("FileUtils", "createNewFile", e);
                }
            }
            byte[] byteArray = ByteCodec.encode("", content);
            // Opening with append set to false discards any earlier temp content.
            out = new FileOutputStream(tempFile, false);
            out.write(byteArray);
            out.flush();
            // 更换新文件
            file = new File(filePath, fileName);
            result = tempFile.renameTo(file);
            LogUtil.log("FileUtils", "file " + tempFile.getAbsolutePath() + " rename is " + result, null);
            return result;
        } catch (Throwable e) {
            LogUtil.log("FileUtils", "", e);
            return false;
        } finally {
            LogUtil.closeQuietly(out);
            if (processLock != null) {
                try {
                    processLock.release();
                    processLock.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 从文件获取值
     */
    static String getFileString(Context context, String fileName, String key) {
        // Reads from the external cache directory, unlike getString, which uses the internal file.
        // Returns "" when the file or key is missing or parsing fails.
        String object = "";
        try {
            String content = readFile(context, getCacheDir(), fileName);
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            JSONObject json = new JSONObject(content);
            if (json.has(key)) {
                object = json.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Synchronized on the class, so calls in this process do not interleave their read and write.
     * Returns false on any exception.
     */
    static synchronized boolean putFileString(Context context, String fileName, String key, String value) {
        try {
            String json = readFile(context, getCacheDir(), fileName);
            JSONObject object;
            if (TextUtils.isEmpty(json)) {
                object = new JSONObject();
            } else {
                object = new JSONObject(json);
            }
            object.put(key, value);
            return writeFile(context, getCacheDir(), fileName, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Same lookup as getLong, but the value comes back as a string, or defValue when it cannot be
     * found.
     */
    public static String getString(Context context, String key, String defValue) {
        String result = defValue;
        try {
            String json = readFile(context, getInternalDir(context), "dc_cache_file");
            if (TextUtils.isEmpty(json)) {
                return result;
            }
            JSONObject object = new JSONObject(json);
            if (object.has(key)) {
                result = object.getString(key);
            }
        } catch (Throwable e) {

        }
        return result;
    }
}
