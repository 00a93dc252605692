package com.qihoo.frame.utils.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern, in the default time zone.
     */
    fun format(pattern: String, millis: Long): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }
}
