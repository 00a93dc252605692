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

    /** A new password has 6 to 20 characters, no spaces, and not all of one character. */
    public static boolean isPasswordValid(Context context, String password) {
        int message = 0;
        if (TextUtils.isEmpty(password)) {
            message = R.string.qihoo_accounts_valid_password_error_null;
        } else if (password.length() < 6 || password.length() > 20) {
            message = R.string.qihoo_accounts_valid_password_error_length;
        } else if (password.contains(" ")) {
            message = R.string.qihoo_accounts_valid_password_error_blankspace;
        } else if (password.replace(password.substring(0, 1), "").isEmpty()) {
            message = R.string.qihoo_accounts_valid_password_error_samechars;
        }
        if (message == 0) {
            return true;
        }
        ToastManager.getInstance().showToast(context, ResourceReadUtils.getString(context, message));
        return false;
    }
}
