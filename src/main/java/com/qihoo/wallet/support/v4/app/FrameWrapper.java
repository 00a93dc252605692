/*
 * Wraps a view in a FrameLayout that takes over the view's layout params and keeps the wrapped
 * subtree's view state out of the shared state array, so saving and restoring touch only the
 * frame's own state.
 */
package com.qihoo.wallet.support.v4.app;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a view in a frame that keeps its children's saved state to itself.
 */
final class FrameWrapper extends FrameLayout {

    private FrameWrapper(Context context){
        super(context);
    }

    static ViewGroup wrap(View view){

        FrameWrapper frameWrapper = new FrameWrapper(view.getContext());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if(layoutParams != null){
            frameWrapper.setLayoutParams(layoutParams);
        }

        // -1 is MATCH_PARENT for both sides, so the wrapped view fills the frame that now carries
        // its old params.
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frameWrapper.addView(view);

        return frameWrapper;
    }

    @Override
    protected final void dispatchRestoreInstanceState(SparseArray array){
        dispatchThawSelfOnly(array);
    }

    @Override
    protected final void dispatchSaveInstanceState(SparseArray array){
        dispatchFreezeSelfOnly(array);
    }

}
