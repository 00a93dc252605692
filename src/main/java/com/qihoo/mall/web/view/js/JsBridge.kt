/*
 * Bridges page JavaScript and native jumps. runJavaScript is callable from the page: it reads an
 * action from a JSON string, passes it to jumpAndToast and returns the resulting JUMPER as
 * errno/errmsg JSON. Any failure returns ERR_DATA_PARSE instead. getResultJson builds
 * action/status/message/extra JSON, and actionDone hands a string to the page's onActionDone
 * through a javascript: URL.
 */
package com.qihoo.mall.web.view.js

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.qihoo.mall.web.jump.JUMPER
import com.qihoo.mall.web.jump.jumpAndToast
import org.json.JSONObject

class JsBridge(private val webView: WebView) {

    fun actionDone(resultJson: String?) {
        // resultJson is pasted into the script text unchanged, so it must be a valid JavaScript
        // expression; a null argument becomes the text null.
        webView.loadUrl("javascript:onActionDone($resultJson)")
    }

    /**
     * Generates Java overloads so Java callers can omit the trailing message and extra.
     */
    @JvmOverloads
    fun getResultJson(action: String, status: Int, message: String? = null, extra: JSONObject? = null):String? {
        var result: String? = null
        try {
            val jsonObject = JSONObject()
            jsonObject.put("action", action)
            jsonObject.put("status", status)
            // With org.json, putting a null value removes the key, so a null message or extra is
            // simply absent from the output.
            jsonObject.put("message", message)
            jsonObject.put("extra", extra)

            result = jsonObject.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Stays null if building the object threw.
        return result
    }

    @JavascriptInterface
    fun runJavaScript(jsonStr: String): String {
        try {
            val json = JSONObject(jsonStr)
            val action = json.getString("action")
            // A missing "action" key or malformed JSON throws here and falls through to the parse
            // error below.
            return toJson(jumpAndToast(webView.context,action))
        } catch (e:Exception) {
            e.printStackTrace()
        }
        return toJson(JUMPER.ERR_DATA_PARSE)
    }

    companion object {
        private fun toJson(jumper: JUMPER): String {
            val msg = jumper.getErrMsgByCode(jumper)
            var resJson = ""
            try {
                val jsonObject = JSONObject()
                // errno is the constant's ordinal, so reordering JUMPER constants changes the
                // codes the page receives.
                jsonObject.put("errno", jumper.ordinal)
                jsonObject.put("errmsg", msg)
                resJson = jsonObject.toString()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // Returns an empty string if building the object failed.
            return resJson
        }
    }
}
