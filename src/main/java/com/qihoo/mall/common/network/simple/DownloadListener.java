package com.qihoo.mall.common.network.simple;

import java.io.File;

/**
 * Download callbacks: progress with bytes so far, the finished File, or a failure message.
 */
public interface DownloadListener {
    public abstract void onProgress(int progress, long downloadedSize);

    public abstract void onFileReady(File file);

    public abstract void onFailure(String msg);
}
