/*
 * Checks strings against fixed mobile-number and email patterns.
 */
package com.qihoo.frame.utils.util

import java.util.regex.Pattern

/**
 * 常用的校验工具类
 */
object ValidateUtil {
    /**
     * 判断字符串是否为手机号
     */
    fun isMobilePhone(str: String): Boolean {
        // Example: 13812345678 matches; 12812345678 fails on the second digit.
        return Pattern.compile("^((13[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9])|(14[0-9]))\\d{8}$")
                .matcher(str).matches()
    }

    /**
     * 判断邮箱是否合法
     */
    fun isEmail(email: String): Boolean {
        if (email.isEmpty()) {
            return false
        }

        val regExp = "[a-zA-Z0-9_\\.-]+@([a-zA-Z0-9-]+\\.)*([a-zA-Z0-9-]+\\.)([a-zA-Z0-9]){2,}"
        val regex = Regex(regExp)
        return regex.matches(email)
    }
}
