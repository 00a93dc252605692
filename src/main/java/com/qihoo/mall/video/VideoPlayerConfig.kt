/*
 * Registers the app with the QHVC video SDK and then asks the SDK to check that the app is allowed
 * to use it. init builds the SDK config from app and account data and must run first, because
 * validate reuses the same SDK instance. validate builds a signed token from the package name, a
 * random int and a Unix timestamp, and passes those same three values to validityCheck. The token
 * is an HMAC-SHA1 over a newline-joined string whose last part is a double MD5 of a sorted query
 * string. The result is only logged.
 */
package com.qihoo.mall.video

import android.content.Context
import android.util.Base64
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.frame.utils.util.Md5Util
import com.qihoo.livecloud.authentication.QHVCAppAuth
import com.qihoo.livecloud.sdk.QHVCSdk
import com.qihoo.livecloud.sdk.QHVCSdkConfig
import com.qihoo.mall.common.storage.AccountStorage
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Random
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object VideoPlayerConfig {
    /**
     * The param is hashed, the random int is appended as decimal text, and that text is hashed
     * again, so the same param with a different int gives a different signature.
     */
    private fun md5Sign(param: String, randomInt: Int): String =
            Md5Util.md5Text(Md5Util.md5Text(param) + randomInt)

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    private fun hmacSha1(data: String, key: String): String {
        val keySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(keySpec)
        val rawHmac: ByteArray = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        // Flag 0 is Base64.DEFAULT, which wraps long output and adds a trailing newline.
        return Base64.encodeToString(rawHmac, 0)
    }

    private fun buildToken(appId: String,
                           accessKey: String,
                           accessSecreteKey: String,
                           randomInt: Int,
                           timestamp: Long): String {
        val paramsMap: MutableMap<String, String> = HashMap()
        paramsMap["appid"] = appId
        // For example, with appId "com.a", accessKey "K", timestamp 1700 and randomInt 5, this is
        // "K\n1700\n5\n" followed by md5(md5("appid=com.a") + "5").
        val pushString = accessKey + "\n" + timestamp + "\n" + randomInt + "\n" + md5Sign(buildQueryString(paramsMap), randomInt)
        var token: String? = null
        try {
            token = hmacSha1(pushString, accessSecreteKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If hmacSha1 throws, token stays null and the string becomes "accessKey:null".
        return "$accessKey:$token"
    }

    private fun buildQueryString(parameters: Map<String, String>?): String {
        var queueString = ""
        if (parameters == null || parameters.isEmpty()) return queueString

        val sb = StringBuilder()
        // Keys are sorted so the string does not depend on HashMap order, and entries with null or
        // empty values are skipped.
        for (key in parameters.keys.sorted()) {
            parameters[key]?.let {
                if (it.isNotEmpty()) {
                    sb.append("&").append(key).append("=").append(it)
                }
            }
        }
        // Each pair is appended with a leading "&", so substring(1) drops only the first one and
        // yields for example "a=1&b=2".
        queueString = sb.substring(1)

        return queueString
    }

    fun init(context: Context) {
        AppInfo.decoratedDeviceId
        val account = AccountStorage.instance.getAccount()
        val configBuilder = QHVCSdkConfig.Builder(context)
                .setAppId("YOUR_QHVC_APP_ID")
                .setAppVersion(AppInfo.versionName)
                .setMachineId(AppInfo.decoratedDeviceId)
                .setUserId(if (account != null) account.mQID else "")
        QHVCSdk.getInstance().init(configBuilder.build())

        validate(context)
    }

    private fun validate(context: Context) {
        // The same randomInt and timestamp go into the token and into validityCheck, so they must
        // not be regenerated between the two.
        val randomInt = Random(100000000.toLong()).nextInt()
        // Seconds, not milliseconds.
        val timestamp = System.currentTimeMillis() / 1000
        val token = buildToken(context.applicationContext.packageName, "YOUR_ACCESS_KEY", "YOUR_SECRET_KEY",
                randomInt, timestamp)

        QHVCSdk.getInstance().validityCheck(context.applicationContext.packageName, token, timestamp, randomInt, object : QHVCAppAuth.ResultCallback {
            private fun logSuccess(data: String) {
                Logger2.instance.info("VideoPlayerConfig", "validityCheck onSuccess, data: $data")
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                Logger2.instance.error("VideoPlayerConfig", "validityCheck onFailed, errCode: $errCode, errMsg: $errMsg")
            }

            override fun onSuccess(data: Any?) {
                logSuccess(data as String)
            }
        })
    }
}
