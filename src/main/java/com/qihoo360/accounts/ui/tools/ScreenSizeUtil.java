/*
 * Treats a device as a tablet when its screen size class, masked out of screenLayout, is large or
 * bigger.
 */
package com.qihoo360.accounts.ui.tools;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenSizeUtil {
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
