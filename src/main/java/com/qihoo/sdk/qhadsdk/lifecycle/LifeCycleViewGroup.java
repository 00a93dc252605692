/*
 * Base layout that ties a view to its host's lifecycle. Once attached to a window, it registers
 * its LifecycleListener with FragmentAttacher through the view's context and forwards resume and
 * stop events to the subclass's abstract onResume and onStop. Start and destroy events are only
 * logged. Subclasses must therefore handle onResume and onStop arriving at any time after
 * attachment.
 */
package com.qihoo.sdk.qhadsdk.lifecycle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import unnamed.FragmentAttacher;
import unnamed.LifecycleListener;

public abstract class LifeCycleViewGroup extends RelativeLayout {

    private final String tag = "LifeCycleViewGroup";
    /**
     * Kept as a field so the same listener instance is passed on every attach. The tag string
     * serves both as the log tag and as the third argument to FragmentAttacher.
     */
    private LifecycleListener lifeCycleListener = new LifecycleListener() {
        @Override
        public void onStart() {
            Log.d(tag, "onStart");
        }

        @Override
        public void onResume() {
            LifeCycleViewGroup.this.onResume();
            Log.d(tag, "onResume");
        }

        @Override
        public void onStop() {
            LifeCycleViewGroup.this.onStop();
            Log.d(tag, "onStop");
        }

        @Override
        public void onDestroy() {
            Log.d(tag, "onDestroy");
        }
    };

    public LifeCycleViewGroup(Context context) {
        super(context);
    }

    public LifeCycleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LifeCycleViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration waits until attach, so a view that is never added to a window gets no
        // lifecycle callbacks.
        FragmentAttacher.attachToContext(getContext(), lifeCycleListener, tag);
    }

    public abstract void onResume();

    public abstract void onStop();
}
