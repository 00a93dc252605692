/*
 * Reads plugin APKs without installing them. getPlugin has the package manager parse the archive
 * and builds a Plugin from its package name, an MD5 fingerprint of its first signature, and its
 * version code. extractSoFile opens the APK as a zip and copies the native libraries for the
 * device's preferred ABI into a directory. Neither method throws: getPlugin returns null on any
 * failure, and extractSoFile logs and stops.
 */
package com.qihoo.wallet.plugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.wallet.plugin.core.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Reads plugin APKs. */
public final class PluginUtils {

    private PluginUtils() {
    }

    /**
     * The plugin in the APK at path: its package as name, the MD5 of its signing certificate in
     * upper-case hex as signature, and its version; null when it is no signed APK.
     */
    public static Plugin getPlugin(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        // An unparseable archive, or one with no signatures, yields null.
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        try {
            StringBuilder signature = new StringBuilder();
            // Only the first signature counts; the 16 MD5 bytes each become two upper-case hex
            // digits, a negative byte such as -1 giving FF, for 32 characters in all.
            for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
                signature.append(String.format("%02X", b));
            }
            return new Plugin(info.packageName, signature.toString(), info.versionCode);
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies the APK's native libraries for this device's ABI (lib/<abi>/*.so) into libraryPath. */
    public static void extractSoFile(String apkPath, String libraryPath) {
        // Only the first SUPPORTED_ABIS entry, the device's preferred ABI, is used; libraries
        // built only for a fallback ABI are not copied.
        String prefix = "lib/" + Build.SUPPORTED_ABIS[0] + "/";
        try (ZipFile apk = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // With prefix lib/arm64-v8a/, the entry lib/arm64-v8a/libfoo.so is written as
                // libfoo.so under libraryPath; other entries are skipped.
                if (!name.startsWith(prefix) || !name.endsWith(".so")) {
                    continue;
                }
                File file = new File(libraryPath, name.substring(prefix.length()));
                // Entry names that resolve outside libraryPath after canonicalisation, such as
                // ../x.so, are skipped rather than written.
                if (!file.getCanonicalPath().startsWith(new File(libraryPath).getCanonicalPath() + File.separator)) {
                    continue;
                }
                try (InputStream in = apk.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // One IOException ends the whole extraction; files already written are kept.
            PluginLogger.dd("extractSoFile", e.toString());
        }
    }
}
