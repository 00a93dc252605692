package com.qihoo.mall.common;

import com.qihoo.mall.common.ui.actionbar.ActionBarController;

public interface ScreenView extends ActionBarController.ActionBarListener {
    /**
     * Implementers supply a layout resource id here and set up their views in initView.
     */
    int getLayoutId();

    void initView();

    /**
     * Loads the page again, as when the user taps the network-error view.
     */
    void initialize();
}
