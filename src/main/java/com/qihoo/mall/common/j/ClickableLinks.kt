/*
 * Makes the links in a TextView's text clickable through a custom span type, by copying the text
 * into a new spannable and swapping every URLSpan in place.
 */
package com.qihoo.mall.common.j

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView
import com.qihoo.mall.common.ui.span.URLSpanWithCustomClickAction

/**
 * 将 TextView 文本中的 URLSpan 替换为 URLSpanWithCustomClickAction，并启用链接点击
 */
fun TextView.clickable() {
    val strBuilder = text
    val spannable = SpannableString(strBuilder)
    val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)

    for (span in spans) {
        val linkStart = spannable.getSpanStart(span)
        val linkEnd = spannable.getSpanEnd(span)
        val linkFlag = spannable.getSpanFlags(span)

        val url = span.url
        val clickable = URLSpanWithCustomClickAction(url)
        // The old span is removed first, so only the custom span covers that range, with the
        // original start, end and flags.
        spannable.removeSpan(span)
        spannable.setSpan(clickable, linkStart, linkEnd, linkFlag)
    }
    text = spannable
    // Without LinkMovementMethod the spans would not receive taps.
    movementMethod = LinkMovementMethod.getInstance()
}
