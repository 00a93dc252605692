package com.qihoo.wallet.plugin.utils;

import java.io.File;

/** File steps of the plugin host. */
public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes everything inside dir, keeping dir. */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file);
            }
            file.delete();
        }
    }

    /** Moves from onto to, replacing it; nothing when both are the same file. */
    public static void renameFile(File from, File to) {
        if (from.equals(to)) {
            return;
        }
        to.delete();
        from.renameTo(to);
    }
}
