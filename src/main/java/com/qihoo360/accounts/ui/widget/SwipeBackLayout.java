/*
 * Lets the user drag its first child down. onInterceptTouchEvent records the down position and
 * takes the gesture once the finger has moved down past the touch slop. onTouchEvent then moves
 * the child by that distance, and on release it either calls the activity's exitForBack or snaps
 * the child back. The listener hears each position as a share of the height and in pixels.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.base.AppViewActivity;

/**
 * Holds the bottom sheet: dragging it down moves it with the finger, and letting go below a third
 * of its height closes the pages; otherwise it springs back.
 */
public class SwipeBackLayout extends FrameLayout {
    private final int mTouchSlop;
    private SwipeBackListener mListener;
    private float mDownY;
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        mListener = listener;
    }

    /** A new page was shown: the sheet goes back to its place. */
    public void updateScrollView() {
        View child = getChildAt(0);
        if (child != null) {
            child.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel beyond the slop counts. An upward move leaves the gesture
                // with the children.
                mDragging = ev.getY() - mDownY > mTouchSlop;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (child == null) {
            return false;
        }
        // mDownY comes from the down event seen while intercepting. The offset is clamped at zero,
        // so the child never moves above its place.
        float offset = Math.max(0, ev.getY() - mDownY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                child.setTranslationY(offset);
                if (mListener != null) {
                    // Example: 300 px in a 900 px view gives a rate of about 0.33. A zero height
                    // reports 0 so there is no division by zero.
                    mListener.onViewPositionChanged(getHeight() == 0 ? 0 : offset / getHeight(), offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Example: a height of 900 gives a 300 px threshold, so a release at 301 px calls
                // exitForBack. Outside an AppViewActivity the child always springs back.
                if (offset > getHeight() / 3f && getContext() instanceof AppViewActivity) {
                    ((AppViewActivity) getContext()).exitForBack();
                } else {
                    child.setTranslationY(0);
                    if (mListener != null) {
                        mListener.onViewPositionChanged(0, 0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    public interface SwipeBackListener {
        /** rate: the share of the height dragged; offset: the distance in px. */
        void onViewPositionChanged(float rate, float offset);
    }
}
