/*
 * Reads login UI options from the private "basic_configs" SharedPreferences and copies them onto
 * an AccountLoginParamsBuilder. buildLoginParams calls each getter in turn. Each getter opens the
 * preferences again and falls back to its own default when a key is absent, so the builder matches
 * whatever is stored at the moment of the call.
 */
package com.app.thirdparty.login

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder

/**
 *@description: 账号登录参数设置
 */
object LoginPrefs {
    /**
     * 生成登录参数
     */
    @JvmStatic
    fun buildLoginParams(context: Context): AccountLoginParamsBuilder{
        val builder = AccountLoginParamsBuilder()
        // 是否是邮箱注册
        val emailRegister = getEmailRegister(context) == 1
        // getEmailRegister defaults to 1, so with no stored value the flag passed is 0xff, while
        // any other stored int, such as 0, gives 0xff00.
        builder.hasEmailRegister(if (emailRegister) 0xff else 0xff00)
        // 完整的个人信息
        val completeUserInfo = getCompleteUserInfo(context)
        builder.completeUserInfo(completeUserInfo)
        // 是否全屏
        val fullScreen = isFullScreen(context)
        builder.isFullScreen(fullScreen)
        // 是否隐藏关闭图标
        val hideClose = isHideCloseImg(context)
        builder.isHideCloseImg(hideClose)
        // 是否隐藏状态栏
        val hideStatusBar = isHideStatusBar(context)
        builder.isHideStatusBar(hideStatusBar)

        return builder
    }

    /**
     * 完整的个人信息，未设置时为 "0"
     */
    @JvmStatic
    fun getCompleteUserInfo(context: Context): String {
        var value = getPrefs(context).getString("socialize_login_set_userinfo", "")
        // A missing key and a stored empty string are handled the same way: both become "0". This
        // also means the non-null assertion below always holds.
        if (TextUtils.isEmpty(value)) {
            value = "0"
        }
        return value!!
    }

    /**
     * 是否是邮箱注册
     */
    @JvmStatic
    fun getEmailRegister(context: Context): Int = getPrefs(context).getInt("email_register", 1)

    /**
     * 全屏
     */
    @JvmStatic
    fun isFullScreen(context: Context) = getPrefs(context).getBoolean("is_full", false)

    /**
     * 样式:"portrait" or "landscape"
     */
    @JvmStatic
    fun getStyle(context: Context): String = getPrefs(context).getString("style", "")!!

    /**
     * 是否隐藏关闭图标
     */
    @JvmStatic
    fun isHideCloseImg(context: Context) = getPrefs(context).getBoolean("is_hide_close_img", false)

    /**
     * 是否隐藏状态栏
     */
    @JvmStatic
    fun isHideStatusBar(context: Context) = getPrefs(context).getBoolean("is_hide_status_bar", false)

    /**
     * 参数配置对象
     */
    @JvmStatic
    private fun getPrefs(context: Context): SharedPreferences = context.getSharedPreferences("basic_configs", Context.MODE_PRIVATE)
}
