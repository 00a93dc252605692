package com.qihoo360.accounts.base.utils;

import android.text.TextUtils;

/** Input checks: 0 valid, 1 empty, 2 contains a space, 3 not a phone number / e-mail address. */
public class InputChecker {
    /** 0 when the phone number matches the country's pattern; 1 empty, 2 holds a space, 3 no match. */
    public static int isPhoneNumberValid(String phone, String pattern) {
        if (TextUtils.isEmpty(phone)) {
            return 1;
        }
        if (phone.contains(" ")) {
            return 2;
        }
        return phone.matches(pattern) ? 0 : 3;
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
