package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * The message for an error: the server's own when it sent one, else one by kind (type 10001 is a
 * network failure, 10002 a bad answer or input) with the code.
 */
public class ErrorMessageManager {
    public static String getErrorMessage(Context context, int errorType, int errorCode, String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            return errorMessage;
        }
        int text = errorType == 10001 || isNetErrorCode(errorCode)
                ? R.string.qihoo_accounts_error_network : R.string.qihoo_accounts_error_default;
        return ResourceReadUtils.getString(context, text) + " (" + errorCode + ")";
    }

    /** No network (20100), a failed request (20107) or an HTTP status. */
    public static boolean isNetErrorCode(int errorCode) {
        return errorCode == 20100 || errorCode == 20107 || (errorCode >= 400 && errorCode < 600);
    }
}
