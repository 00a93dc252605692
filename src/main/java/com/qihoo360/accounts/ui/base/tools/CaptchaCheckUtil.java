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

    /** An SMS code is 4 to 6 digits; anything else is refused with a message. */
    public static boolean isSmsCodeValidate(Context context, String smsCode) {
        if (TextUtils.isEmpty(smsCode)) {
            ToastManager.getInstance().showToast(context,
                    ResourceReadUtils.getString(context, R.string.qihoo_accounts_valid_sms_code_error_null));
            return false;
        }
        if (!smsCode.matches("\\d{4,6}")) {
            ToastManager.getInstance().showToast(context,
                    ResourceReadUtils.getString(context, R.string.qihoo_accounts_valid_sms_code_error_wrong));
            return false;
        }
        return true;
    }

    /** An e-mail code is 4 to 6 digits, like an SMS code, with the e-mail's own messages. */
    public static boolean isEmailCodeValidate(Context context, String emailCode) {
        int message = TextUtils.isEmpty(emailCode) ? R.string.qihoo_accounts_valid_email_code_error_null
                : emailCode.matches("\\d{4,6}") ? 0 : R.string.qihoo_accounts_valid_email_code_error_wrong;
        if (message != 0) {
            ToastManager.getInstance().showToast(context, ResourceReadUtils.getString(context, message));
        }
        return message == 0;
    }
}
