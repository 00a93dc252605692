/*
 * Internal surface of the refresh layout that components use. It reads and sets the header and
 * footer heights, either directly or animated over a duration. It also exposes the header and
 * footer views, the loading and enabled states, the translation, and the boundary decider. It
 * wires a layout to its header and footer and forwards touch events.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.api;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public interface RefreshKernel {

    ViewGroup.LayoutParams getLayoutParams();

    int getHeaderHeight();
    int getFooterHeight();

    View getHeaderView();
    View getFooterView();

    void finishAnimation();
    /**
     * Returns an update listener built for the given end height, for driving a ValueAnimator.
     */
    ValueAnimator.AnimatorUpdateListener createAnimatorUpdater(int endHeight);

    boolean isLoading();
    boolean isEnabled();

    void setHeaderHeight(int height);
    void animateHeaderHeight(int height, int duration);
    void setFooterHeight(int height);
    void animateFooterHeight(int height, int duration);

    void setEnabled(boolean enabled);
    void setTranslation(int x,int y,int width,int height);
    void setBoundaryDecider(BoundaryDecider boundary);
    void initLayout(RefreshLayout layout,View header,View footer);
    void handleTouch(MotionEvent ev);

}
