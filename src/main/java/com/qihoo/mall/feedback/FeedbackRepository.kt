/*
 * Sends one feedback POST with signing headers: a timestamp, a random number, and an MD5 digest
 * over a fixed code, those two values and the user input. The caller's callback gets the result.
 */
package com.qihoo.mall.feedback

import android.content.Context
import android.text.TextUtils
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.utils.util.Md5Util
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import java.security.SecureRandom

class FeedbackRepository(private val context: Context?) : ContextInitializer {

    fun sendFeedback(content:String ,contact:String ,callback: ResponseCallback<String>?) {
        val timestamp = System.currentTimeMillis().toString()
        // Non-negative value below Int.MAX_VALUE, sent as header r and mixed into the digest.
        val noise = SecureRandom().nextInt(Int.MAX_VALUE).toString()
        val code = "FEEDBACK_SIGN_SALT_PLACEHOLDER"
        // Appends in the order code, timestamp, noise, content, contact. Changing that order or
        // any value changes the digest in header c.
        val src:StringBuilder = StringBuilder()
        src.append(code)
            .append(timestamp)
            .append(noise)
            .append(if (TextUtils.isEmpty(content)) "" else content)
            .append(if (TextUtils.isEmpty(contact)) "" else contact)
        SimpleRequest.Builder<String>(context)
            .setUrl(FeedbackUrls.getFeedUrl())
            .addHeader("d", timestamp)
            .addHeader("r", noise)
            .addHeader("c", Md5Util.md5Text(src.toString(), 32))
            .addHeader("content", content)
            .addHeader("contact", contact)
            .setLoadingEnabled(true)
            .setCallback( callback)
            .buildPost()
    }

}
