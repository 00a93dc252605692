/*
 * Reports a download's start, progress against total size, resulting File, or failure message.
 */
package com.qihoo.mall.update.strategy;

import java.io.File;

public interface DownloadListener {

    void onStart();

    void onProgress(int progress, long totalSize);

    void onSuccess(File file);

    void onFailure(String msg);
}
