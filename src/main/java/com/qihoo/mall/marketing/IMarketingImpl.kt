/*
 * Loads and shows the marketing popup. loadPopData posts a request and keeps the result in a
 * companion field; requestCampaigns later reads it and shows the image dialog at most once per
 * user per day, recording each showing in encrypted local storage. The popup tag picks the click
 * action: new-user coupons fetch their usable states before a coupon list is shown, while promote
 * opens the popup URL. Before a response has been stored, requestCampaigns shows nothing.
 */
package com.qihoo.mall.marketing

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.iService.IDialog
import com.qihoo.mall.common.iService.IMarketing
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.data.coupon.Coupon
import com.qihoo360.accounts.base.utils.DesUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * 营销活动接口
 */
class IMarketingImpl : IMarketing {

    override fun init(context: Context) {
        IMarketing.DefaultImpls.init(this, context)
    }

    override fun loadPopData(context: Context) {
        SimpleRequest.Builder(context, PopDataBundle::class.java)
            .setUrl(MarketingUrls.INSTANCE.eventPopupUrl)
            .setCallback(PopDataCallback())
            .buildPost()
    }

    /**
     * Only stores the result; on error the previous bundle, which may be null, stays in place.
     */
    class PopDataCallback : ResponseCallback<PopDataBundle> {

        override fun onSuccess(response: SimpleResult<PopDataBundle>) {
            popDataBundle = response.data
        }

        override fun onError(error: HttpError) {
        }
    }

    @Throws(JSONException::class)
    override fun requestCampaigns(context: Context) {
        // A null bundle, missing data or a blank image skips the popup silently; a malformed
        // stored record makes shouldShowPop throw JSONException.
        if (shouldShowPop()) {
            // 营销活动未加载完成则无法显示
            popDataBundle?.data?.image?.let {
                if (it.isNotBlank()) {
                    pop(context, it, popDataBundle?.tag)
                }
            }
        }
    }

    /**
     * Joins ids with commas and no spaces: ids a, b, c give "a,b,c", and an empty list gives an
     * empty string.
     */
    private fun joinCouponIds(list: List<Coupon>): String {
        var first = true
        val sb = StringBuilder()
        list.forEach {
            if (!first) {
                sb.append(",")
            }
            sb.append(it.id)
            if (first) {
                first = false
            }
        }
        return sb.toString()
    }

    /**
     * Returns null for an unknown tag or missing data, and pop then shows nothing. Coupons and URL
     * are read here, when the popup is shown.
     */
    private fun getCallback(context: Context, tag: String?): ((Dialog) -> Unit)? {
        when (tag) {
            "newusercoupon" -> {
                val coupons = popDataBundle?.data?.coupons
                if (!coupons.isNullOrEmpty()) {
                    return {
                        // The dialog stays open on this path; requestCouponStates dismisses it
                        // only after a successful response with data.
                        ActionChain.execute(context, {
                            // 请求优惠券使用状态
                            requestCouponStates(context, coupons, it)
                        })
                    }
                }
            }
            "promote" -> {
                val url = popDataBundle?.data?.url
                if (url != null && url.isNotBlank()) {
                    return {
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, url)
                        it.dismiss()
                    }
                }
            }
        }
        return null
    }

    companion object {
        /**
         * Held in the companion, so a bundle loaded by one instance serves requestCampaigns on any
         * instance.
         */
        private var popDataBundle: PopDataBundle? = null

        /**
         * Day key in the device's default time zone; equal strings mean the stored record is from
         * today.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
    }

    private fun pop(context: Context, image: String, tag: String?) {
        val callback = getCallback(context, tag)
        if (callback != null) {
            // The lambda given to showDialog ends the home_page_pop statistic, then runs the tag
            // action with the dialog it receives.
            ARouter.getInstance().navigation(IDialog::class.java).showDialog(context, image) {
                ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(context,
                    "home_page_pop")
                callback.invoke(it)
            }
            // The showing is recorded right after the dialog is requested. A JSON failure only
            // prints a stack trace, and an unknown tag returns earlier without any record.
            try {
                recordPopShown()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private fun requestCouponStates(context: Context, coupons: List<Coupon>, dialog: Dialog) {
        SimpleRequest.Builder(context, CouponUseStates::class.java)
            .setUrl(MarketingUrls.INSTANCE.couponTakeUrl)
            .addHeader("coupon", joinCouponIds(coupons))
            .addHeader("newusercoupon", "1")
            .setCallback(object : ResponseCallback<CouponUseStates> {
                override fun onSuccess(response: SimpleResult<CouponUseStates>) {
                    // A null body does nothing and leaves the dialog open; a missing states map
                    // still shows the coupons with their current usable values.
                    response.data?.run {
                        states?.run {
                            markCouponUsable(this, coupons)
                        }
                        ARouter.getInstance()
                            .navigation(IDialog::class.java)
                            .showCoupons(context, coupons)
                        dialog.dismiss()
                    }
                }

                override fun onError(error: HttpError) {
                    // The server message is used only for a positive code with non-blank text;
                    // code -1 or a blank message falls back to the fixed text.
                    val reason = (if (error.errorCode > 0) {
                        if (error.message.isNullOrBlank()) "请稍后再试" else error.message
                    } else {
                        "请稍后再试"
                    })
                    reason?.let { it.toastShort() }
                }
            })
            .buildPost()
    }

    private fun markCouponUsable(
        states: HashMap<String, CouponUseState>,
        coupons: List<Coupon>
    ) {
        coupons.forEach {
            // Coupons absent from the map keep their value; a present id mapped to null becomes
            // "0".
            if (states.containsKey(it.id)) {
                it.usable = states[it.id]?.usable ?: "0"
            }
        }
    }

    @Throws(JSONException::class)
    private fun shouldShowPop(): Boolean {
        // Returns true with no logged-in account, no stored record, or a record from another day.
        // It returns false only when today's record lists the current mQID.
        AccountStorage.getAccount()?.let {
            val now = System.currentTimeMillis()
            val dateStr = DATE_FORMAT.format(Date(now))
            val lastStr = AppStorage.getMarketingDialogLastPop()
            if (lastStr.isNotEmpty()) {
                // The stored value is encrypted JSON shaped as {day, users:[{id}]}, written by
                // recordPopShown.
                val jsonObject = JSONObject(DesUtil.decryptDES(lastStr, "YOUR_KEY"))
                val lastRec = jsonObject.getString("day")
                if (lastRec == dateStr) {
                    val users = jsonObject.getJSONArray("users")
                    val count = users.length()
                    var i = 0
                    while (i < count) {
                        if (users.getJSONObject(i).getString("id") == it.mQID) {
                            return false
                        }
                        i++
                    }
                }
            }
        }
        return true
    }

    @Throws(JSONException::class)
    private fun recordPopShown() {
        val account = AccountStorage.getAccount()
        if (account != null) {
            val now = System.currentTimeMillis()
            val dateStr = DATE_FORMAT.format(Date(now))
            val lastStr = AppStorage.getMarketingDialogLastPop();

            val user = JSONObject()
            user.put("id", account.mQID)

            var jsonObject: JSONObject
            if (!TextUtils.isEmpty(lastStr)) {
                jsonObject = JSONObject(DesUtil.decryptDES(lastStr, "YOUR_KEY"))
                // A record from an earlier day is reset to an empty user list, so only today's
                // users are kept.
                if (jsonObject.getString("day") != dateStr) {
                    jsonObject.put("users", JSONArray())
                }
            } else {
                jsonObject = JSONObject()
                jsonObject.put("users", JSONArray())
            }
            jsonObject.put("day", dateStr)
            jsonObject.getJSONArray("users").put(user)
            AppStorage.setMarketingDialogLastPop(DesUtil.encryptDES(jsonObject.toString(), "YOUR_KEY"))
        }
    }
}
