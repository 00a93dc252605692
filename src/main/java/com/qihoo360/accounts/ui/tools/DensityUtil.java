/*
 * Converts dp to pixels by screen density, rounding half up. For example, 10dp at density 2.75 is
 * 27.5 + 0.5, which gives 28.
 */
package com.qihoo360.accounts.ui.tools;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
