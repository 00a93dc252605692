/*
 * Opens an ExifInterface for a file path through one shared INSTANCE. It rejects a null path up
 * front.
 */
package com.qihoo.mall.mnemosyne.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * {@link ExifInterface} wrapper.
 */
public final class ExifReader {
    /**
     * A null filename throws NullPointerException with its own message before ExifInterface is
     * built; an IOException raised while reading the file passes straight to the caller.
     */
    public final ExifInterface readExif(String filename) throws IOException {
        if (filename == null) {
            throw new NullPointerException("filename should not be null");
        }
        return new ExifInterface(filename);
    }

    public static final ExifReader INSTANCE;
    private static final String TAG;
    private static final int INVALID_VALUE = -1;

    private ExifReader() {
    }

    static {
        ExifReader instance = new ExifReader();
        INSTANCE = instance;
        TAG = ExifReader.class.getSimpleName();
    }
}
