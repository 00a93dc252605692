package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

public class PasswordCheckUtil {
    /** A login takes any password that is not empty; an empty one is refused with a message. */
    public static boolean isLoginPasswordValid(Context context, String password) {
        if (!TextUtils.isEmpty(password)) {
            return true;
        }
        ToastManager.getInstance().showToast(context,
                ResourceReadUtils.getString(context, R.string.qihoo_accounts_valid_password_error_null));
        return false;
    }
}
