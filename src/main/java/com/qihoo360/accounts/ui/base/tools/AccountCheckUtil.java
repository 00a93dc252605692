/*
 * Checks phone numbers, email addresses and login account text typed into the account screens, and
 * shows a localized toast when input is rejected. Phone and email checks take an integer code from
 * InputChecker and resolve it in checkValid against a table of {code, string resource} rows, where
 * the row whose resource is 0 means valid. isPhoneNumberValidNoToast skips the table and only
 * compares the code with 0.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.InputChecker;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * 账号的相关验证操作
 */
public class AccountCheckUtil {

    /**
     * 验证合法以及默认值
     */
    private static final int VALUE_VALID = 0;

    /**
     * 手机号错误可能值和对应显示的字符串资源<br>
     * 二维的int数组，存放的每一组数据代表一个错误信息，其中第一个int为错误的返回码，第二个int为返回码对应显示的字符串资源<br>
     * 所有提供的<code>error-show-string：code-stringRes</code>对为<br>
     * <ul>
     * <li>null-str：1-R.string.qihoo_accounts_valid_phone_error_null</li>
     * <li>blankspace-str：2-R.string.qihoo_accounts_valid_phone_error_blankspace</li>
     * <li>no-number：3-R.string.qihoo_accounts_valid_phone_error_no_number</li>
     * </ul>
     */
    private static final int[][] PHONE_ERRORS_MAP = { { VALUE_VALID, VALUE_VALID },
            { 1, R.string.qihoo_accounts_valid_phone_error_null },
            { 2, R.string.qihoo_accounts_valid_phone_error_blankspace },
            { 3, R.string.qihoo_accounts_valid_phone_error_no_number }, };

    /**
     * 邮箱错误可能值和对应显示的字符串资源<br>
     * 二维的int数组，存放的每一组数据代表一个错误信息，其中第一个int为错误的返回码，第二个int为返回码对应显示的字符串资源<br>
     * 所有提供的<code>error-show-string：code-stringRes</code>对为<br>
     * <ul>
     * <li>null-str：1-R.string.qihoo_accounts_valid_email_error_null</li>
     * <li>blankspace-str：2-R.string.qihoo_accounts_valid_email_error_blankspace</li>
     * <li>no-email：3-R.string.qihoo_accounts_valid_email_error_no_email</li>
     * </ul>
     */
    private static final int[][] EMAIL_ERRORS_MAP = { { VALUE_VALID, VALUE_VALID },
            { 1, R.string.qihoo_accounts_valid_email_error_null },
            { 2, R.string.qihoo_accounts_valid_email_error_blankspace },
            { 3, R.string.qihoo_accounts_valid_email_error_no_email }, };

    /**
     * Scans rows in order, and the first row whose code equals result decides: a resource of 0
     * returns true silently, and any other resource is toasted and returns false. For example,
     * result 2 with the phone table toasts the blank-space message, while a code found in no row,
     * say 7, toasts defaultErroInfo and returns false.
     */
    private static boolean checkValid(Context c, int result, int[][] map, int defaultErroInfo) {
        for (int i = 0; i < map.length; i++) {
            if (result == map[i][0]) {
                if (map[i][1] == 0) {
                    return true;
                }
                ToastManager.getInstance().showToast(c,
                        ResourceReadUtils.getString(c, map[i][1]));
                return false;
            }
        }
        ToastManager.getInstance().showToast(c,
                ResourceReadUtils.getString(c, defaultErroInfo));
        return false;
    }

    /**
     * 用于验证输入的手机号码是否合法，不合法时弹出提示
     * 
     * @param c
     *            当前使用的Context
     */
    public static boolean isPhoneNumberValid(Context c, String code, String phone) {
        int result = InputChecker.isPhoneNumberValid(code, phone);
        // Codes outside the table fall back to the empty-phone message.
        return checkValid(c, result, PHONE_ERRORS_MAP, R.string.qihoo_accounts_valid_phone_error_null);
    }

    /**
     * 用于验证输入的手机号码是否合法，不弹出提示
     * 
     * @param c
     *            当前使用的Context
     */
    public static boolean isPhoneNumberValidNoToast(Context c, String code, String phone) {
        int result = InputChecker.isPhoneNumberValid(code, phone);
        return result == VALUE_VALID;
    }

    /**
     * 用于验证邮件是否合法
     * 
     * @param c
     *            当前使用的Context
     */
    public static boolean isEmailValid(Context c, String email) {
        int result = InputChecker.isEmailValid(email);
        // Uses the same lookup with the email table, and unknown codes show the empty-email
        // message.
        return checkValid(c, result, EMAIL_ERRORS_MAP, R.string.qihoo_accounts_valid_email_error_null);
    }

    public static boolean isLoginAccountValid(Context c, String account) {
        // Trimming first makes whitespace-only input count as empty, so "   " is rejected with a
        // toast; account must be non-null because trim is called on it.
        if (!TextUtils.isEmpty(account.trim()))
            return true;

        String errorMsg = ResourceReadUtils
                .getString(c, R.string.qihoo_accounts_valid_login_error_empty_username);
        ToastManager.getInstance().showToast(c, errorMsg);
        return false;
    }

}
