package com.qihoo360.accounts.ui.base.tools;

public class MobileMaskUtil {
    /** A mainland mobile number shows its first 3 and last 4 digits (138****0000); anything else stays. */
    public static String mask(String account) {
        if (account != null && account.matches("1\\d{10}")) {
            return account.substring(0, 3) + "****" + account.substring(7);
        }
        return account;
    }
}
