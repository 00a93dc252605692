/*
 * Opens a PDF from a file: the file is opened read-only as a ParcelFileDescriptor and handed, with
 * the password, to PdfiumCore. A missing or unreadable file reaches the caller as a
 * FileNotFoundException.
 */
package com.github.barteksc.pdfviewer.source;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileNotFoundException;

public class FileSource implements DocumentSource {
    private File file;

    public FileSource(File file) {
        this.file = file;
    }

    @Override
    public PdfDocument openDocument(Context context, PdfiumCore core, String password) throws FileNotFoundException {
        return core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), password);
    }
}
