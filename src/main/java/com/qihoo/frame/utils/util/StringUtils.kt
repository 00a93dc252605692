/*
 * Text helpers for the clipboard, placeholder and emptiness checks, lenient number comparison, and
 * HTML parsing that depends on the SDK level.
 */
package com.qihoo.frame.utils.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned

object StringUtils {
    /**
     * Returns false when the clipboard service is not available; otherwise puts the text in an
     * unlabeled plain-text clip.
     */
    fun copyToClipboard(context: Context, string: String): Boolean {
        val clipboardService =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        return clipboardService?.let {
            val clip = ClipData.newPlainText(null, string)
            clipboardService.setPrimaryClip(clip)
            true
        } ?: false
    }

    /**
     * Besides null or blank text, "null" and "(null)" in any case, "0" and "0.00" count as empty
     * after trimming control and space characters. "0.0" does not count.
     */
    fun isEmptyOrPlaceholder(value: String?): Boolean {
        if (value.isNullOrBlank()) return true
        val trimmed = value.trim { it <= ' ' }
        return trimmed.equals("null", ignoreCase = true) ||
            trimmed.equals("(null)", ignoreCase = true) ||
            trimmed == "0" ||
            trimmed == "0.00"
    }

    /**
     * Blank strings such as " " count as not empty. Calling with no arguments returns true.
     */
    fun isAllEmpty(vararg str: String?): Boolean {
        if (str.isEmpty()) {
            return true
        }

        str.forEach {
            if (!it.isNullOrEmpty()) {
                return false
            }
        }

        return true
    }

    /**
     * Stops at the first null or empty argument. Calling with no arguments also returns true.
     */
    fun isAnyEmpty(vararg str: String?): Boolean {
        if (str.isEmpty()) {
            return true
        }
        str.forEach {
            if (it.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Null or unparsable text counts as 0, so ("abc", "1") returns true and ("abc", "0") returns
     * false.
     */
    fun isFloatLessThan(text1: String?, text2: String?): Boolean {
        val a = text1?.toFloatOrNull() ?: 0f
        val b = text2?.toFloatOrNull() ?: 0f
        return a < b
    }

    /**
     * Uses legacy mode from API 24, matching the older call's block spacing.
     */
    fun fromHtml(html: String): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
}
