package com.qihoo360.accounts.base.utils;

import android.text.TextUtils;

/** Input checks: 0 valid, 1 empty, 2 contains a space, 3 not a phone number / e-mail address. */
public class InputChecker {
    public static int isPhoneNumberValid(String countryCode, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return 1;
        }
        if (phone.contains(" ")) {
            return 2;
        }
        boolean china = TextUtils.isEmpty(countryCode) || "+86".equals(countryCode) || "86".equals(countryCode);
        return phone.matches(china ? "1\\d{10}" : "\\d{4,20}") ? 0 : 3;
    }

    public static int isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return 1;
        }
        if (email.contains(" ")) {
            return 2;
        }
        return email.matches("[^@]+@[^@]+\\.[^@]+") ? 0 : 3;
    }
}
