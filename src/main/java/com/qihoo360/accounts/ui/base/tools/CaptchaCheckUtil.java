package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

public class CaptchaCheckUtil {
    /** A captcha code must be typed; an empty one is refused with a message. */
    public static boolean isCaptchaValid(Context context, String captcha) {
        if (!TextUtils.isEmpty(captcha)) {
            return true;
        }
        ToastManager.getInstance().showToast(context,
                ResourceReadUtils.getString(context, R.string.qihoo_accounts_valid_captcha_error_null));
        return false;
    }
}
