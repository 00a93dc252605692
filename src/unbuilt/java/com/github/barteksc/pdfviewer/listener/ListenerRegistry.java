/*
 * Holds at most one listener of each kind and lets callers fire events without null checks. Each
 * setter replaces the previous listener, and passing null turns that notification off. The notify
 * methods do nothing when no listener is set, while notifyError and dispatchTap report whether the
 * event was handled. The two page event listeners have no notify method and are only exposed
 * through their getters.
 */
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.render.LinkTapEvent;

public class ListenerRegistry {

    private OnLoadCompleteListener loadCompleteListener;

    private OnRenderListener renderListener;

    private OnPageScrollListener scrollListener;

    private OnTouchEventListener touchEventListener;

    private TapListener tapListener;

    private OnPageChangeListener pageChangeListener;

    private OnPageDrawListener drawListener;

    private OnErrorListener errorListener;

    private LinkHandler linkHandler;

    private PageEventListener pageEventListener;

    /**
     * This is a separate slot from pageEventListener, so two page event listeners can be
     * registered at once.
     */
    private PageEventListener secondPageEventListener;

    /**
     * The render listener has no notify method; this getter is the only way to reach it.
     */
    public OnRenderListener getRenderListener() {
        return this.renderListener;
    }

    public void setRenderListener(OnRenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setLoadCompleteListener(OnLoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    public void setTouchEventListener(OnTouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setLinkHandler(LinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }

    public void setPageEventListener(PageEventListener listener) {
        this.pageEventListener = listener;
    }

    public void setSecondPageEventListener(PageEventListener listener) {
        this.secondPageEventListener = listener;
    }

    public void setDrawListener(OnPageDrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setScrollListener(OnPageScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public PageEventListener getPageEventListener() {
        return this.pageEventListener;
    }

    public PageEventListener getSecondPageEventListener() {
        return this.secondPageEventListener;
    }

    /**
     * Page numbers and offsets are passed through unchanged; no range checks are made here.
     */
    public void notifyPageChange(int page) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page);
        }
    }

    public void notifyTouchEvent(MotionEvent event) {
        if (touchEventListener != null) {
            touchEventListener.onTouchEvent(event);
        }
    }

    public void notifyPageScroll(int page, float offset) {
        if (scrollListener != null) {
            scrollListener.onPageScrolled(page, offset);
        }
    }

    public void notifyPageDraw(int page, int canvasSize) {
        if (drawListener != null) {
            drawListener.onPageDraw(page, canvasSize);
        }
    }

    public void notifyLoadComplete(int pagesCount) {
        if (loadCompleteListener != null) {
            loadCompleteListener.onLoadComplete(pagesCount);
        }
    }

    /**
     * Returns true only when an error listener received the error; false means nobody handled it.
     */
    public boolean notifyError(int page, Throwable t) {
        if (errorListener != null) {
            errorListener.onError(page, t);
            return true;
        }

        return false;
    }

    public boolean dispatchTap(MotionEvent event) {
        // Returns false when no tap listener is set or the listener returns false, so the tap
        // counts as unconsumed.
        return (tapListener != null && tapListener.onSingleTap(event));
    }

    /**
     * Without a link handler, link taps are dropped.
     */
    public void dispatchLinkTap(LinkTapEvent event) {
        if (linkHandler != null) {
            linkHandler.handleLinkTap(event);
        }
    }

}
