package com.qihoo360.accounts.ui.widget.passive.item;

import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;

/** A login entry: its platform, names, icons and what a tap does. */
public interface PassiveShowItem {
    int getShowNameRes();

    int getShowColorResId();

    IAuthListenerProcessor getProcessor();

    int getIconRes();

    String getPlatformName();

    int getMainIconRes();

    int getMainShowNameRes();

    int getPassiveMainIconRes();
}
