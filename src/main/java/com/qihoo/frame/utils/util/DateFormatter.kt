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

    /**
     * A day from a time in milliseconds, e.g. "2026.12.17".
     */
    fun formatDate(millis: Long): String = format("yyyy.MM.dd", millis)

    /**
     * A span of time in milliseconds as hours, minutes and seconds, e.g. 90000 as "00:01:30".
     */
    fun format(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /**
     * A span of time in seconds as minutes and seconds, e.g. 90 as 1'30".
     */
    fun formatTime(seconds: Int): String {
        return String.format(Locale.ROOT, "%d'%02d\"", seconds / 60, seconds % 60)
    }

    /**
     * A time in milliseconds as date and time of day, e.g. "2026-12-17 08:30:00".
     */
    fun formatTime(millis: Long): String {
        return format("yyyy-MM-dd HH:mm:ss", millis)
    }
}
