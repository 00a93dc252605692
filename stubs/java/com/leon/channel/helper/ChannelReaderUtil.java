/*
 * Stand-in for the channel reader of the APK channel-packaging helper, which no registry serves:
 * it reads the channel that packaging writes into the APK's zip comment.
 */
package com.leon.channel.helper;

import android.content.Context;

import java.util.zip.ZipFile;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    /**
     * The installed APK's zip comment, or null when the APK has none or cannot be read.
     */
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null || comment.isEmpty() ? null : comment;
        } catch (Exception e) {
            return null;
        }
    }
}
