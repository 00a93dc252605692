/*
 * Stand-in for the PDF viewer (com.github.barteksc.pdfviewer.PDFView of AndroidPdfViewer), whose
 * version with the obfuscated names the invoice preview calls no registry serves, and whose
 * renderer (pdfium-android) has native code for Android devices only. It renders every page of the
 * file it is given with PDFBox and shows them one under another; a tap or a long press on them,
 * and a file it cannot open, go to the listeners. Only the members the app calls.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.c;
import com.github.barteksc.pdfviewer.listener.e;
import com.github.barteksc.pdfviewer.listener.j;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;

public class PDFView extends ScrollView {

    private final LinearLayout pages;
    private final GestureDetector gestures;
    private e longPressListener;
    private j tapListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return tapListener != null && tapListener.b(event);
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (longPressListener != null) {
                    longPressListener.a(event);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Scrolls to the top of the page (from 0). */
    public void jumpTo(int page) {
        if (page >= 0 && page < pages.getChildCount()) {
            post(() -> scrollTo(0, pages.getChildAt(page).getTop()));
        }
    }

    private void load(File file, int defaultPage, c errorListener) {
        pages.removeAllViews();
        float scale = getResources().getDisplayMetrics().density;
        try (PDDocument document = PDDocument.load(file)) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                BufferedImage image = renderer.renderImage(i, scale);
                int width = image.getWidth();
                int height = image.getHeight();
                int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
                ImageView page = new ImageView(getContext());
                page.setAdjustViewBounds(true);
                page.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
                pages.addView(page, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } catch (Exception | LinkageError failure) {
            pages.removeAllViews();
            if (errorListener != null) {
                errorListener.a(failure);
            }
            return;
        }
        jumpTo(defaultPage);
    }

    /** The document's options, set one by one; a() loads it. */
    public class Configurator {
        private final File file;
        private int defaultPage = 0;
        private c errorListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * a(boolean), b(boolean) and c(boolean) are the library's display switches; the pages
         * shown one under another here take none of them.
         */
        public Configurator a(boolean on) {
            return this;
        }

        public Configurator b(boolean on) {
            return this;
        }

        public Configurator c(boolean on) {
            return this;
        }

        /** The page shown first (from 0). */
        public Configurator a(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator a(c listener) {
            errorListener = listener;
            return this;
        }

        public Configurator a(e listener) {
            longPressListener = listener;
            return this;
        }

        public Configurator a(j listener) {
            tapListener = listener;
            return this;
        }

        public void a() {
            load(file, defaultPage, errorListener);
        }
    }
}
