/*
 * Fetches a signed per-plugin JSON config and picks the entry for the device ABI. It then
 * downloads the plugin zip and unpacks it under an ABI-specific install directory.
 * downloadUpdateConfig builds the request URL with getPluginConfig, checks the body's signature
 * and returns JSON that parseUpdateConfig turns into an UpdatePluginConfig. downloadPluginZip
 * either streams the file itself or hands it to a caller-supplied listener, blocking until that
 * listener reports an outcome, and unzipPluginFile extracts entries and records their relative
 * names. Progress sent to PluginRunningListener gives the download 0 to 95 and extraction 95 up to
 * 99, and a retryCount at or above PluginConfig.RETRY_COUNT_SWITCH_BACKUP swaps the primary config
 * prefix for the backup one.
 */
package com.qihoo.livecloud.plugin.core;

import android.text.TextUtils;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.base.network.HttpClient;
import com.qihoo.livecloud.plugin.base.network.HttpRequest;
import com.qihoo.livecloud.plugin.base.network.HttpResponse;
import com.qihoo.livecloud.plugin.base.network.HttpUtils;
import com.qihoo.livecloud.plugin.base.utils.ThreadUtils;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.SoErrorReport;
import com.qihoo.livecloud.tools.URLSafeBase64;
import com.qihoo.livecloud.tools.jsonSign.JsonSign;
import com.qihoo.livecloud.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginDownloadHelper {
    /**
     * Chunk size shared by the HTTP copy loop and the zip entry copy loop.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Ceiling of the download phase of progress; unzipPluginFile starts reporting from this value,
     * so the last points belong to extraction.
     */
    private static final int PROGRESS_DOWNLOAD_MAX = 95;

    /**
     * Checked against Content-Length only when the server sends one: a body of 1024 bytes or less
     * is rejected, as is one above 52,428,800 bytes.
     */
    private static final int MIN_PLUGIN_SIZE = 1024;
    private static final int MAX_PLUGIN_SIZE = 50 * 1024 * 1024;

    // 验证JSON签名
    private static String publicKey  = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA9VkN9iUQgUAFR5lzoRx8FoWZotXwch8fnQ/xQzdCLnKjJvYJAVEyWQeYlCJNt5aSns3l9VpD3QCitaBIiOrdR2520OrkudYmzLa+YjVpeqPLcROuf0Lk2fAelFTnA673GDiF7GhlffKmyPUmWI/dM6gJ0yKqhqSHuyEpJRortU0KZHjcqEKfAzlaolrbP/cmKTKUwgCIc8wm1DTDktNsM7Z4qHPFzpb7mCcfMCLWHuf6DOKxFFb2iPtZSnI5PJkMDwZWnpDEEvMXcqANyGuuf9z6rzErAaSiC/CZLr8O5cC4eUwQ98Na9QfMATFHZahEq7I3WTXz6hYThfapfKpYKwIDAQAB";


    /**
     * Path of the downloaded archive beside the extracted directory, e.g. name "p" and version
     * "1.2" give <root>p_1.2.zip; calling getPluginDir also creates the ABI root.
     */
    static String getPluginTmpPath(String pluginName, String pluginVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append(getPluginDir())
                .append(pluginName)
                .append("_").append(pluginVersion).append(".zip");
        String path = sb.toString();
        return path;
    }

    /**
     * Builds the config URL from the URL-safe Base64 form of a key such as
     * android_plugin_p_1.2.cfg. Once retryCount reaches the switch threshold, String.replace swaps
     * every occurrence of the primary prefix for the backup prefix.
     */
    static String getPluginConfig(String pluginName, String pluginVersion, int retryCount) {
        String fileKey = String.format("android_plugin_%s_%s.cfg", pluginName, pluginVersion);
        String url;
        if (retryCount < PluginConfig.RETRY_COUNT_SWITCH_BACKUP) {
            // 正常更新
            url = PluginConfig.URL_PLUGIN_CONFIG + URLSafeBase64.encodeToString(fileKey);
        } else {
            // 容灾更新
            url = PluginConfig.URL_PLUGIN_CONFIG + URLSafeBase64.encodeToString(fileKey);
            url = url.replace(PluginConfig.URL_PLUGIN_CONFIG, PluginConfig.URL_BACKUP_PLUGIN_CONFIG);
        }
        return url;
    }

    /**
     * Applies the same host switch to the zip URL from the config; a URL that does not contain
     * URL_PLUGIN_CONFIG comes back unchanged even on backup retries.
     */
    static String getPluginDownloadUrl(String url, int retryCount) {
        String resultUrl;
        if (retryCount < PluginConfig.RETRY_COUNT_SWITCH_BACKUP) {
            // 正常更新
            resultUrl = url;
        } else {
            // 容灾更新
            resultUrl = url.replace(PluginConfig.URL_PLUGIN_CONFIG, PluginConfig.URL_BACKUP_PLUGIN_CONFIG);
        }
        return resultUrl;
    }

    /**
     * Reads data.<abi>, where abi comes from PluginAbiHelper for the app context. url, md5 and
     * files are required, so a missing key, a missing ABI block or any other thrown error returns
     * null. optLong makes an absent size 0, and rate falls back to 100 when absent.
     */
    static UpdatePluginConfig parseUpdateConfig(JSONObject json, String pluginName, String pluginVersion) {
        try {
            JSONObject pluginData = json.getJSONObject("data");
            String abi = PluginAbiHelper.getCurrentAbi(PluginConfig.getAppContext());
            JSONObject jConfig = pluginData.getJSONObject(abi);
            String url = jConfig.getString("url").trim();
            String md5 = jConfig.getString("md5");
            long size = jConfig.optLong("size");
            int rate;
            if (jConfig.has("rate")) {
                rate = jConfig.optInt("rate");
            } else {
                rate = 100; // 表示全量下发
            }

            // Empty strings in the files array are dropped, so the list can be shorter than the
            // array.
            List<String> files = new ArrayList<String>();
            JSONArray fArr = jConfig.getJSONArray("files");
            for (int i = 0; i < fArr.length(); i++) {
                String f = fArr.optString(i);
                if (!TextUtils.isEmpty(f)) {
                    files.add(f);
                }
            }

            return new UpdatePluginConfig(url, md5, size, pluginVersion, rate, files);

        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Root for all plugin files, <installDir>/plugin/<abi>/, ending in a separator so callers
     * append names directly; the directory is created on every call.
     */
    public static String getPluginDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(PluginConfig.getInstallDir().getAbsolutePath())
                .append(File.separator).append("plugin").append(File.separator)
                .append(PluginAbiHelper.getCurrentAbi(PluginConfig.getAppContext()))
                .append(File.separator);
        String path = sb.toString();
        FileUtils.createDir(path);
        return path;
    }

    /**
     * With a version, returns <root>name_version/ without creating it; with a null or empty
     * version, falls back to the unversioned <root>name/, which is created.
     */
    static String getPluginDir(String pluginName, String pluginVersion) {
        if (TextUtils.isEmpty(pluginVersion)) {
            return getPluginDir(pluginName);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(getPluginDir())
                    .append(pluginName)
                    .append("_").append(pluginVersion)
                    .append(File.separator);
            String path = sb.toString();
            return path;
        }
    }

    /**
     * Unversioned plugin directory, created if needed and ending in a separator.
     */
    public static String getPluginDir(String pluginName) {
        StringBuilder sb = new StringBuilder();
        sb.append(getPluginDir())
                .append(pluginName)
                .append(File.separator);
        String path = sb.toString();
        FileUtils.createDir(path);
        return path;
    }

    /**
     * Returns the lib directory beside the parent of the files directory. When that path contains
     * /Plugin/<pkg>/data/<pkg>, two more levels are stripped first, so lib is resolved two
     * directories higher.
     */
    public static String getDefaultPluginDir() {
        // 分发到应用安装目录
        final String appPkgName = PluginConfig.getAppContext().getPackageName();
        File dir = PluginConfig.getAppContext().getFilesDir().getParentFile();
        if (dir.getAbsolutePath().contains("/Plugin/" + appPkgName + "/data/" + appPkgName)) {
            dir = dir.getParentFile().getParentFile();
        }
        dir = new File(dir, "lib");
        return dir.getAbsolutePath();
    }

    /**
     * Compares case-insensitively, so an upper- or lower-case hex digest from the config matches.
     * An exception while hashing, or a null expected value (NullPointerException on
     * equalsIgnoreCase), is caught and yields false.
     */
    static boolean checkFileMd5Same(String filePath, String lastMd5) {
        try {
            File file = new File(filePath);
            String fileMd5 = MD5.encryptMD5(file);
            return lastMd5.equalsIgnoreCase(fileMd5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when both lists are null, or when every name in zipFiles appears in files; extra names
     * in files are ignored, so an empty zipFiles passes. E.g. files [a, b] with zipFiles [a] gives
     * true, with [c] gives false.
     */
    static boolean checkZipFilesSame(List<String> files, List<String> zipFiles) {
        if (files == null && zipFiles == null) {
            return true;
        }
        if (files == null || zipFiles == null) {
            return false;
        }
        for (String zipFile : zipFiles) {
            int idx = files.indexOf(zipFile);
            if (idx < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts zipFile into outputPath, which is joined to entry names by plain concatenation and
     * so needs a trailing separator. Each file is written as name.tmp and only then renamed over
     * any existing copy, so a half-written entry never sits under its final name. Relative names
     * of extracted files are appended to the caller's list, and any exception returns false.
     */
    static boolean unzipPluginFile(PluginRunningListener pluginListener, String zipFile, String outputPath, List<String> files) {
        int latestProgress = PROGRESS_DOWNLOAD_MAX;
        pluginListener.onProgress(PROGRESS_DOWNLOAD_MAX);
        File path = new File(zipFile);
        File dir = new File(outputPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipInputStream zis = null;
        try {
            fis = new FileInputStream(path);
            zis = new ZipInputStream(fis);
            ZipEntry entry;
            int bytesIn;
            byte[] readBuffer = new byte[BUFFER_SIZE];
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                // Entries whose name contains ../ are skipped rather than extracted.
                if ((name != null) && (name.contains("../"))) {
                    continue;
                }
                // Directory entries only create the directory; they are not added to files and do
                // not advance progress.
                if (entry.isDirectory()) {
                    File file = new File(outputPath + entry.getName());
                    if (!file.exists()) {
                        Logger.d("LiveCloudPlugin", "unzip dir name is " + outputPath + entry.getName());
                        file.mkdirs();
                    }
                    continue;
                }
                File outF = new File(outputPath + entry.getName() + ".tmp");
                if (outF.exists()) {
                    outF.delete();
                }
                fos = new FileOutputStream(outF.getAbsolutePath());
                Logger.d("LiveCloudPlugin", "unzip file name is " + outputPath + entry.getName());
                while ((bytesIn = zis.read(readBuffer, 0, BUFFER_SIZE)) != -1) {
                    fos.write(readBuffer, 0, bytesIn);
                }

                fos.flush();
                // Closing here releases the handle before the rename, and nulling lets the finally
                // block skip a stream that is already closed.
                fos.close();
                fos = null;
                zis.closeEntry();
                File tmpFile = new File(outputPath + entry.getName());
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }

                // A failed rename throws, landing in the catch so the whole unzip returns false;
                // entries extracted before it stay on disk.
                if (!outF.renameTo(tmpFile)) {
                    throw new IOException("rename failed");
                }

                // Stores the path relative to outputPath, e.g. <out>lib/a.so becomes lib/a.so.
                files.add(tmpFile.getAbsolutePath().substring(outputPath.length()));
                latestProgress++;
                // Progress never reaches 100 here: after five files 95 + 5 would be 100, but 99 is
                // reported.
                pluginListener.onProgress(latestProgress < 100 ? latestProgress : 99);
            }
            return true;

        } catch (Exception e) {
            Logger.e("LiveCloudPlugin", "Unzip player plugin file, " + e.getMessage());
        } finally {
            close(fis);
            close(zis);
            close(fos);
        }
        return false;
    }

    /**
     * Returns true when nothing exists and the delete result for a plain file; a directory is left
     * alone and gives false.
     */
    static boolean deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                return file.delete();
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Same contract for directories: an absent path is success, a regular file at the path returns
     * false, and any thrown error returns false.
     */
    static boolean deleteDir(String path) {
        try {
            File dir = new File(path);
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    return deleteRecursive(dir);
                }
            } else {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Their results
     * are ignored, so the return value only says whether the top entry itself was removed.
     */
    private static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursive(f);
                }
            }
        }
        return file.delete();
    }

    /**
     * Built-in download: fetches url synchronously on the calling thread, checks status and size,
     * and streams the body into pluginfile. retryCount is only sent with error reports. Only the
     * null-response and non-success cases are reported, with -1 or the HTTP status. Size
     * rejection, an undeletable old file, cancellation and exceptions return false silently.
     */
    private static boolean downloadPluginZip(File pluginfile, String url, int retryCount, PluginRunningListener pluginListener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("retryCount", String.valueOf(retryCount));
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            HttpRequest request = new HttpRequest(url, null);
            HttpResponse resp = HttpClient.addRequestSync(request);
            if (resp == null) {
                SoErrorReport.report("pluginDownloadZip", -1, false, false, param);
                return false;
            }
            if (!resp.isSuccessful()) {
                SoErrorReport.report("pluginDownloadZip", resp.getHttpStatusCode(), false, false, param);
                return false;
            }
            long downloadSize = resp.getContentLength();
            // -1 表示长度未知，此时不做大小校验
            if (downloadSize != -1) {
                if (downloadSize <= MIN_PLUGIN_SIZE || downloadSize > MAX_PLUGIN_SIZE) {
                    return false;
                }
            }

            // An existing file must really be gone before writing, otherwise the download is
            // abandoned; a new file gets its parent directory created first.
            if (pluginfile.exists()) {
                pluginfile.delete();
                if (pluginfile.exists()) {
                    return false;
                }
            } else {
                File dir = pluginfile.getParentFile();
                if ((!dir.exists())) {
                    dir.mkdirs();
                }
            }

            pluginfile.createNewFile();
            fos = new FileOutputStream(pluginfile);
            in = resp.getByteStream();

            byte[] buffer = new byte[BUFFER_SIZE];
            int readLength = 0;
            long totalLength = 0;
            long latestProgressUpdate = 0, curProgressUpdate;
            while ((readLength = in.read(buffer)) != -1) {
                // Cancellation is checked after each read, so it takes effect within one buffer of
                // data.
                if (pluginListener.isCancelled()) {
                    return false;
                }
                fos.write(buffer, 0, readLength);
                totalLength += readLength;

                curProgressUpdate = System.currentTimeMillis();
                // Updates are throttled to one per 250 ms plus one when the known length is
                // reached. Because latestProgressUpdate starts at 0, the first chunk always
                // reports.
                if (Math.abs(curProgressUpdate - latestProgressUpdate) > 250 || downloadSize == totalLength) {
                    latestProgressUpdate = curProgressUpdate;
                    pluginListener.onProgress(
                            calcDownloadProcess(downloadSize, totalLength));
                }
            }

            // With an unknown length calcDownloadProcess reports 1 throughout, so completion is
            // signalled here by jumping to 95.
            if (downloadSize == -1) {
                pluginListener.onProgress(PROGRESS_DOWNLOAD_MAX);
            }
            fos.flush();
            return true;

        } catch (Exception e) {

        } finally {
            close(in);
            close(fos);
        }
        return false;
    }


    /**
     * Uses the built-in downloader when no external listener is given, otherwise delegates to it;
     * size is only passed on to the listener.
     */
    static boolean downloadPluginZip(final File pluginfile, final String url, final long size, int retryCount, ILiveCloudPlugin.PluginDownloadListener downloadListener, final PluginRunningListener runningListener) {
        if (downloadListener == null) {
            return downloadPluginZip(pluginfile, url, retryCount, runningListener);
        } else {
            return downloadPluginZipByCustom(pluginfile, url, size, retryCount, downloadListener, runningListener);
        }
    }


    /**
     * Runs the caller's listener on a new thread and blocks the calling thread until a callback
     * sets a result or the running listener reports cancellation. A result of 3 runs the built-in
     * downloader here on the calling thread. Only a final value of 0 counts as success.
     */
    private static boolean downloadPluginZipByCustom(final File pluginfile, final String url, final long size, int retryCount, final ILiveCloudPlugin.PluginDownloadListener downloadListener, final PluginRunningListener runningListener) {
        final Object lock = new Object();
        // 等待中（-1），成功（0），失败（1），接口调用取消（2），取消并改用系统下载（3）
        final int[] ret = {-1};
        Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom before call", ThreadUtils.getCurThreadName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom start thread", ThreadUtils.getCurThreadName());
                // If cancellation comes before the thread runs, the listener is never called and
                // nothing notifies lock, so the caller relies on the isCancelled check in its wait
                // loop.
                if (runningListener.isCancelled()) {
                    Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom cancel thread", ThreadUtils.getCurThreadName());
                    return;
                }
                try {
                downloadListener.onDownload(pluginfile, url, size, new ILiveCloudPlugin.PluginDownloadCallback() {
                    @Override
                    public boolean isCancelled() {
                        return runningListener.isCancelled();
                    }

                    @Override
                    public void onCancel(boolean switchDownload) {
                        Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom cancel", ThreadUtils.getCurThreadName());
                        synchronized (lock) {
                            ret[0] = switchDownload ? 3 : 2;
                            lock.notify();
                        }
                    }

                    @Override
                    public void onFailed() {
                        Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom failed", ThreadUtils.getCurThreadName());
                        synchronized (lock) {
                            ret[0] = 1;
                            lock.notify();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom onProgress=%d", ThreadUtils.getCurThreadName(), progress);
                        // Listener progress is clamped to 0..100 and scaled into the download
                        // share, e.g. 50 becomes 50 * 95 / 100 = 47 with integer division.
                        if (progress < 0) {
                            progress = 0;
                        } else if (progress > 100) {
                            progress = 100;
                        }
                        // 下载进度的总进度：[0, PROGRESS_DOWNLOAD_MAX]，解压缩[PROGRESS_DOWNLOAD_MAX, 100]
                        runningListener.onProgress(progress * PROGRESS_DOWNLOAD_MAX / 100);
                        // Notifying on progress wakes the waiting thread so it re-checks
                        // isCancelled even though ret is still -1.
                        synchronized (lock) {
                            lock.notify();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom success", ThreadUtils.getCurThreadName());
                        synchronized (lock) {
                            ret[0] = 0;
                            lock.notify();
                        }
                    }
                });
                } catch (Throwable e) {
                    // A throw from onDownload counts as failure only when no callback has set a
                    // result yet, so an outcome reported before the throw is kept.
                    Logger.e("LiveCloudPlugin", "plugin downloadPluginZipByCustom onDownload error, e=" + e.getMessage());
                    synchronized (lock) {
                        if (ret[0] == -1) {
                            ret[0] = 1;
                        }
                        lock.notify();
                    }
                }
            }
        }).start();
        Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom after call", ThreadUtils.getCurThreadName());
        synchronized (lock) {
            // The loop absorbs spurious wakeups and progress notifications, ending once ret
            // changes or cancellation is seen after a wakeup; on cancellation ret stays -1, so the
            // method returns false.
            while (ret[0] == -1 && !runningListener.isCancelled()) {
                Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom before wait", ThreadUtils.getCurThreadName());
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // Interruption is only logged and the loop continues, so the method keeps
                    // waiting rather than returning early.
                    e.printStackTrace();
                }
                Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom after wait", ThreadUtils.getCurThreadName());

            }
        }
        Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom end ret=" + ret[0], ThreadUtils.getCurThreadName());
        if (ret[0] == 3) {
            Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom cancel, download by system", ThreadUtils.getCurThreadName());
            // The fallback's boolean is mapped back onto the same codes, true to 0 and false to 1.
            ret[0] = !downloadPluginZip(pluginfile, url, retryCount, runningListener) ? 1 : 0;
        }

        return ret[0] == 0;
    }

    /**
     * Maps bytes received onto 0..95, e.g. 512 KB of 1 MB gives 47; a non-positive total,
     * including the unknown length -1, gives 1.
     */
    private static int calcDownloadProcess(long totalSize, long totalLength) {
        if (totalSize <= 0) {
            return 1;
        } else {
            return (int) (totalLength * PROGRESS_DOWNLOAD_MAX / totalSize);
        }
    }

    /**
     * Requests the config for one plugin version, passing plugin and plugin_version to
     * HttpUtils.formatUrlByMethod with the config URL. The raw body's signature is checked against
     * publicKey before parsing; a mismatch is reported as -4 and returns null at once. Other
     * failures set stateCode (-3 no response, -1 bad JSON, -2 other errors, or the HTTP status)
     * and are reported before returning null.
     */
    static JSONObject downloadUpdateConfig(String pluginName, String pluginVersion, int retryCount) {
        String url = null;
        String jsonStr = null;
        Map<String, String> patam = new HashMap<String, String>();
        patam.put("plugin", pluginName);
        patam.put("plugin_version", pluginVersion);
        url = HttpUtils.formatUrlByMethod(getPluginConfig(pluginName, pluginVersion, retryCount), patam);

        int stateCode = 0;
        JSONObject json = null;
        Map<String, String> param = new HashMap<String, String>();
        param.put("retryCount", String.valueOf(retryCount));
        HttpRequest request = new HttpRequest(url, null);
        HttpResponse resp = HttpClient.addRequestSync(request);
        if (resp == null) {
            stateCode = -3;
        } else if (resp != null && resp.isSuccessful()) {
            try {
                jsonStr = resp.getString();
                if (!JsonSign.isJsonSigned(jsonStr, publicKey)) {
                    Logger.e("LiveCloudPlugin", "plugin config check Json Sign failed");
                    SoErrorReport.report("pluginDownloadConfig", -4, false, false, param);
                    return null;
                }
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                stateCode = -1;
            } catch (Throwable e) {
                // IOException
                stateCode = -2;
                Logger.e("LiveCloudPlugin", "plugin config parse failed, e=" + e.getMessage());
            }
        } else {
            stateCode = resp.getHttpStatusCode();
        }

        if (stateCode != 0) {
            SoErrorReport.report("pluginDownloadConfig", stateCode, false, false, param);
            return null;
        }
        return json;
    }

    /**
     * Close failures are swallowed so cleanup in finally blocks never overrides the calling
     * method's own result.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Values from one ABI entry of the config; version holds the requested plugin version rather
     * than a field read from the JSON.
     */
    static class UpdatePluginConfig {
        public String url;
        public String md5;
        public long size;
        public String version;
        public int rate;
        public List<String> files;

        public UpdatePluginConfig(String url, String md5, long size, String version, int rate, List<String> files) {
            this.url = url;
            this.md5 = md5;
            this.size = size;
            this.version = version;
            this.rate = rate;
            this.files = files;
        }
    }
}
