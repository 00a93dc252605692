/*
 * Turns a share request given as a JSON object into one of four share flows: a reward dialog, a
 * plain share dialog, a share dialog with an extra flag, or a direct WeChat send. The two private
 * helpers first POST the page URL to the share API, URL-encoded in a "url" header. On a non-null
 * reply they overwrite the model's url with the server's shareUrl and then open their dialog, so
 * the dialog gets the server URL rather than the one from the JSON. A null body or an HTTP error
 * only shows the same failure toast.
 */
package com.app.share

import android.app.Activity
import android.content.Context
import com.app.share.api.ShareApi
import com.app.share.model.UrlShareModel
import com.app.share.model.WeChatSender
import com.app.share.share.RewardDialog
import com.app.share.share.ShareDialog
import com.google.gson.annotations.SerializedName
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.iService.IShare
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import org.json.JSONObject
import java.net.URLEncoder

class ShareImpl : IShare {
    /**
     * Sends the same request as dealShareReward, but a successful reply opens the ordinary share
     * dialog instead of the reward dialog.
     */
    private fun dealImperfectShare(activity: Activity, model: UrlShareModel) {
        ActionChain.execute(activity, {
            SimpleRequest.Builder(
                activity,
                ShareRewardUrl::class.java
            )
                .setUrl(ShareApi.shareUrlApi())
                .addHeader("url", URLEncoder.encode(model.url, "utf-8"))
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<ShareRewardUrl?> {
                    override fun onSuccess(response: SimpleResult<ShareRewardUrl?>) {
                        if (response.data != null) {
                            model.url = response.data!!.url
                            ShareDialog.ShareDialogFactory.show(activity, model)
                        } else {
                            toastResId(R.string.share_get_url_fail)
                        }
                    }

                    override fun onError(error: HttpError) {
                        toastResId(R.string.share_get_url_fail)
                    }
                }).buildPost()
        })
    }

    /**
     * Fetches the server share URL, then opens the reward dialog and passes the raw share_info
     * string through unchanged.
     */
    private fun dealShareReward(activity: Activity, model: UrlShareModel, shareInfo: String) {
        ActionChain.execute(activity, {
            SimpleRequest.Builder(
                activity,
                ShareRewardUrl::class.java
            )
                .setUrl(ShareApi.shareUrlApi())
                .addHeader("url", URLEncoder.encode(model.url, "utf-8"))
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<ShareRewardUrl?> {
                    override fun onSuccess(response: SimpleResult<ShareRewardUrl?>) {
                        if (response.data != null) {
                            model.url = response.data!!.url
                            RewardDialog.show(activity, model, shareInfo)
                        } else {
                            toastResId(R.string.share_get_url_fail)
                        }
                    }

                    override fun onError(error: HttpError) {
                        toastResId(R.string.share_get_url_fail)
                    }
                }).buildPost()
        })
    }

    /**
     * optString returns an empty string for a missing key, so a JSON without share_url or
     * share_title stops here without any message to the user. share_type picks the flow: "1" is
     * reward, "2" swaps the URL and then shows the dialog, "3" shows the dialog with the flag set,
     * and "4" sends directly to WeChat. Any other value, including a missing one, shows the plain
     * dialog.
     */
    override fun share(context: Activity, shareInfoJo: JSONObject?) {
        if (shareInfoJo == null) {
            return
        }
        val shareUrl = shareInfoJo.optString("share_url")
        val shareTitle = shareInfoJo.optString("share_title")
        val shareText = shareInfoJo.optString("share_text")
        val shareImageUrl = shareInfoJo.optString("share_image")
        if (shareUrl.isNullOrBlank() || shareTitle.isNullOrBlank()) {
            return
        }
        val model =
            UrlShareModel(shareUrl, shareTitle, shareText, shareImageUrl)
        when (shareInfoJo.optString("share_type")) {
            "1" -> {
                val shareInfo = shareInfoJo.optString("share_info")
                dealShareReward(context, model, shareInfo)
            }
            "2" -> {
                dealImperfectShare(context, model)
            }
            "3" -> {
                ShareDialog.ShareDialogFactory.show(
                    context, model,
                    true
                )
            }
            "4" -> {
                // Type 4 bypasses the model and the dialogs. When share_to or share_with is absent
                // or not numeric, 1 and 2 are used.
                val shareThumb = shareInfoJo.optString("share_thumb", "")
                val shareTo = shareInfoJo.optInt("share_to", 1)
                val shareWith = shareInfoJo.optInt("share_with", 2)
                WeChatSender(shareWith, shareUrl, shareTitle, shareText, shareThumb, shareImageUrl).shareToScene(shareTo)
            }
            else -> {
                ShareDialog.ShareDialogFactory.show(
                    context, model
                )
            }
        }
    }

    override fun init(context: Context?) {
        super.init(context)
    }

    data class ShareRewardUrl(
        @SerializedName("shareUrl")
        val url: String
    )
}
