/*
 * A FrameLayout that, while touch is disabled, intercepts every touch event before its children
 * see it. The events then go to this layout's own touch handling.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 可禁止子视图接收触摸事件的FrameLayout
 */
public class BaseTouchFrameLayout extends FrameLayout {
    public BaseTouchFrameLayout(Context context) {
        super(context);
    }

    public BaseTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Defaults to true, so the layout acts as a plain FrameLayout until setEnableTouch(false) is
     * called.
     */
    private boolean isEnableTouch = true;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isEnableTouch) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }

    public void setEnableTouch(boolean enable) {
        this.isEnableTouch = enable;
    }
}
