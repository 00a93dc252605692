/*
 * Formats prices with exactly two decimals; formatString reformats only text that looks like a
 * plain decimal number.
 */
package com.qihoo.frame.utils.util

import java.text.DecimalFormat
import java.util.regex.Pattern

object PriceFormatter {

    fun formatDouble(price: Double): String {
        val format = DecimalFormat("0.00")
        return format.format(price)
    }

    fun formatFloat(price: Float): String {
        val format = DecimalFormat("0.00")
        return format.format(price)
    }

    fun formatString(s: String?): String {
        if (s == null) return "0.00"
        // Accepts an optional minus, digits and an optional fraction: "12" becomes "12.00", null
        // gives "0.00", and "abc", "+5" or "1." come back unchanged.
        val pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?")
        val isNum = pattern.matcher(s).matches()
        return if (isNum) {
            formatDouble(s.toDouble())
        } else {
            s
        }
    }

}
