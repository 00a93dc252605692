package com.qihoo.adsdk.report.store;

import android.content.Context;

import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.control.ControlFlags;
import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.NetworkUtil;
import com.qihoo.adsdk.report.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps reports in the agent's folder until they are sent. Each report is appended as one line
 * {"c": channel, "e": entry} to "records"; flush packs the lines into a package file
 * {channel: [entries...]}, and packages are read and deleted oldest first. A channel that the
 * control config switched off ("event", "activity", "terminate", "social") records nothing.
 */
final class FileReportEngine implements ReportEngine {
    private final File dir;
    private File current;

    FileReportEngine(Context context) {
        this.dir = new File(StorageUtil.getDir(context), "reports");
        dir.mkdirs();
    }

    private File records() {
        return new File(dir, "records");
    }

    private File[] packages() {
        File[] files = dir.listFiles((d, name) -> name.startsWith("pkg_"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private synchronized void record(Context ctx, String channel, JSONObject entry) {
        if (NetworkUtil.getString(ctx, "ChannelOff" + channel, null) != null) {
            CommonUtils2.log("QHStore", "channel off: " + channel);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(records(), true)) {
            JSONObject line = new JSONObject().put("c", channel).put("e", entry);
            out.write((line.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            CommonUtils2.logError("QHStore", "record", e);
        }
    }

    /** A new control config: every channel on, then setChannel switches off those it leaves out. */
    @Override
    public void setListener(Context ctx, String appkey, ControlFlags controlFlags) {
        for (String channel : new String[]{"event", "activity", "terminate", "social"}) {
            NetworkUtil.remove(ctx, "ChannelOff" + channel);
        }
    }

    @Override
    public void setChannel(Context ctx, String appkey, String channel) {
        NetworkUtil.save(ctx, "ChannelOff" + channel, "1");
    }

    /** The message is the session id the entry belongs to. */
    @Override
    public void reportException(Context ctx, String appkey, String key, String message, JSONObject jsonObject, QHStatAgent.DataUploadLevel dataUploadLevel) {
        try {
            jsonObject.put("sid", message);
        } catch (Throwable e) {
            CommonUtils2.logError("QHStore", "sid", e);
        }
        record(ctx, key, jsonObject);
    }

    @Override
    public void reportEvent(Context ctx, String appkey, String key, JSONObject jsonObject, QHStatAgent.DataUploadLevel dataUploadLevel) {
        record(ctx, key, jsonObject);
    }

    /** Client data; it goes with the next package. */
    @Override
    public void reportWithDelay(Context ctx, String appkey, JSONObject jsonObject, long time, QHStatAgent.DataUploadLevel dataUploadLevel) {
        record(ctx, "client", jsonObject);
    }

    /** Deletes the package that loadCache read last. */
    @Override
    public synchronized boolean isEnabled() {
        return current != null && (current.delete() || !current.exists());
    }

    /** The oldest package, or no bytes when none is stored. */
    @Override
    public synchronized byte[] loadCache(Context ctx) {
        flush();
        File[] files = packages();
        current = files.length > 0 ? files[0] : null;
        String text = current == null ? null : StorageUtil.read(current.getPath());
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void flush() {
        String text = StorageUtil.read(records().getPath());
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            JSONObject pack = new JSONObject();
            for (String line : text.split("\n")) {
                if (!line.isEmpty()) {
                    JSONObject record = new JSONObject(line);
                    String channel = record.getString("c");
                    JSONArray entries = pack.optJSONArray(channel);
                    if (entries == null) {
                        entries = new JSONArray();
                        pack.put(channel, entries);
                    }
                    entries.put(record.getJSONObject("e"));
                }
            }
            StorageUtil.write(new File(dir, "pkg_" + System.currentTimeMillis() + "_" + System.nanoTime()).getPath(), pack.toString());
            records().delete();
        } catch (Throwable e) {
            CommonUtils2.logError("QHStore", "flush", e);
        }
    }

    /** True when nothing waits to be sent. */
    @Override
    public synchronized boolean checkPolicy(Context ctx) {
        return packages().length == 0 && !records().exists();
    }

    @Override
    public synchronized void clear() {
        for (File file : packages()) {
            file.delete();
        }
        records().delete();
    }
}
