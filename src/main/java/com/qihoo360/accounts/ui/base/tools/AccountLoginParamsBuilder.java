/*
 * Gathers the settings for the account login screens into one Bundle under fixed string keys. Most
 * setters write straight into mBundle and only take effect if called. A core set of options lives
 * in fields that the constructor seeds with defaults, and build() copies those fields in through
 * createDefaultBundle before returning the bundle. Setters return this so calls chain, and most
 * string setters ignore null (some also ignore empty), leaving the earlier value in place.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

public class AccountLoginParamsBuilder {

    /**
     * Shared by every setter and returned by build() itself, so setters called after build() still
     * change a bundle the caller already holds.
     */
    private Bundle mBundle;
    private String mFirstPage;
    /**
     * Written as "add_email"; the constructor sets 255, and only the value 65280 makes
     * createDefaultBundle also write the email type.
     */
    private int mHasEmailRegister;
    @Deprecated
    private int mEmailType;

    private boolean mSaveLastLogin;
    @Deprecated
    private boolean mSupportOversea;
    /**
     * These three are passed on as strings without checks; the constructor seeds them with "0",
     * "2" and "q".
     */
    private String mCompleteUserInfo;
    private String mCompleteUserInfoShowView;
    private String mHeadIconSize;
    @Deprecated
    private String mUserInfoFields;
    @Deprecated
    private String mOauthLoginFields;

    /**
     * Runs on every build() and writes each field-backed key, so the bundle holds either the
     * default or the latest setter value, and keys put earlier under the same names are
     * overwritten.
     */
    private void createDefaultBundle() {
        // The first page key always gets a non-empty value, because the constructor sets one and
        // firstPage never stores null or empty.
        mBundle.putString("qihoo_account_first_page", mFirstPage);
        mBundle.putInt("add_email", mHasEmailRegister);
        // For example, hasEmailRegister(65280) with the default type stores 65280 under both
        // "add_email" and "add_email_type"; with the default 255 the type key is left out.
        if (mHasEmailRegister == 65280) {
            mBundle.putInt("add_email_type", mEmailType);
        }

        /* 是否在输入框显示最后一个登录账号 */
        mBundle.putBoolean("show_last_account", mSaveLastLogin);
        /* 是否高亮可以切换海外手机号登录支持，默认为true */
        @SuppressWarnings("deprecation")
        boolean onsupportOversea = mSupportOversea;
        // The deprecated fields are read through locals carrying the suppression annotation and
        // are still written to the bundle.
        mBundle.putBoolean("support_oversea_type", onsupportOversea);
        /* 第三方登录成功后，是否设置用户信息 */
        mBundle.putString("socialize_login_set_userinfo", mCompleteUserInfo);
        /* 第三方登录在设置用户信息的时候，是否展示View */
        mBundle.putString("socialize_login_set_userinfo_showview", mCompleteUserInfoShowView);
        /* 用户头像的大小 */
        mBundle.putString("user_head_icon_size", mHeadIconSize);
        /* 使用qc登录后，接口返回的字段 */
        @SuppressWarnings("deprecation")
        String accountUserInfoFields = mUserInfoFields;
        // The two deprecated field lists go to separate keys and are never null, as their setters
        // ignore null and empty.
        mBundle.putString("user_info_fields", accountUserInfoFields);
        /* 第三方登录qc换取Q,T后，接口返回的字段 */
        @SuppressWarnings("deprecation")
        String oauthUserInfoFields = mOauthLoginFields;
        mBundle.putString("oauth_user_info_fields", oauthUserInfoFields);
    }

    /**
     * The defaults start on the SMS phone login view and keep the last account.
     */
    public AccountLoginParamsBuilder() {
        mBundle = new Bundle();
        mFirstPage = "qihoo_account_sms_phone_login_view";
        mHasEmailRegister = 255;
        mEmailType = 65280;
        mSaveLastLogin = true;
        mSupportOversea = true;
        mCompleteUserInfo = "0";
        mCompleteUserInfoShowView = "2";
        mHeadIconSize = "q";
        // The two field lists start identical, and userInfoFields and oauthLoginFields change them
        // independently.
        mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        mOauthLoginFields = "qid,username,nickname,loginemail,head_pic,mobile";

    }

    /**
     * 设置首个展示的页面，设置为空则按默认
     */
    public AccountLoginParamsBuilder firstPage(String type) {
        // Null or empty keeps the previous page, so the default can be replaced but never cleared.
        if (!TextUtils.isEmpty(type)) {
            mFirstPage = type;
        }

        return this;
    }

    /**
     * 设置是否展示邮箱注册
     */
    public AccountLoginParamsBuilder hasEmailRegister(int has) {
        // Any int is taken as is; only 65280 has a further effect at build time.
        mHasEmailRegister = has;

        return this;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public AccountLoginParamsBuilder emailType(int emailType) {
        // Only reaches the bundle when the email register value is 65280.
        mEmailType = emailType;

        return this;
    }

    /**
     * 是否保存上一次登录的用户资料，默认保存上一次
     */
    public AccountLoginParamsBuilder saveLastLogin(boolean save) {
        mSaveLastLogin = save;

        return this;
    }

    /**
     * 是否高亮可以切换海外手机号登录支持，默认为true
     * 
     * @deprecated
     */
    @Deprecated
    public AccountLoginParamsBuilder supportOversea(boolean support) {
        // Still copied into the bundle at build time despite the deprecation.
        mSupportOversea = support;

        return this;
    }

    /**
     * 第三方登录成功后，是否设置用户信息，为空时保持默认值
     */
    public AccountLoginParamsBuilder completeUserInfo(String status) {
        if (!TextUtils.isEmpty(status)) {
            mCompleteUserInfo = status;
        }

        return this;
    }

    /**
     * 第三方登录在设置用户信息的时候，是否展示View，为空时保持默认值
     */
    public AccountLoginParamsBuilder completeUserInfoShowView(String showView) {
        if (!TextUtils.isEmpty(showView)) {
            mCompleteUserInfoShowView = showView;
        }

        return this;
    }

    /**
     * 用户头像的大小，默认为"q"
     */
    public AccountLoginParamsBuilder headIconSize(String headIconSize) {
        if (!TextUtils.isEmpty(headIconSize)) {
            mHeadIconSize = headIconSize;
        }

        return this;
    }

    /**
     * 使用qc登录后，接口返回的字段
     * 
     * @deprecated
     */
    @Deprecated
    public AccountLoginParamsBuilder userInfoFields(String userInfo) {
        // Both deprecated field lists still reach the bundle at build time, and null or empty
        // keeps the current list.
        if (!TextUtils.isEmpty(userInfo)) {
            mUserInfoFields = userInfo;
        }

        return this;
    }

    /**
     * 第三方登录qc换取Q,T后，接口返回的字段
     * 
     * @deprecated
     */
    @Deprecated
    public AccountLoginParamsBuilder oauthLoginFields(String userInfo) {
        if (!TextUtils.isEmpty(userInfo)) {
            mOauthLoginFields = userInfo;
        }

        return this;

    }

    /**
     * 设置优先展示的注册方式
     */
    public AccountLoginParamsBuilder setPriRegWay(String subText) {
        // Unlike firstPage, only null is ignored here; an empty string is stored and replaces any
        // earlier value.
        if (subText == null)
            return this;

        mBundle.putString("qihoo_accounts_account_register_first_way", subText);
        return this;
    }

    /**
     * 设置是否显示找回密码
     */
    public AccountLoginParamsBuilder setFindPwdBtnShow(Boolean isShow) {
        // isShow is unboxed when stored, so it must be non-null.
        mBundle.putBoolean("qihoo_account_show_find_pwd", isShow);
        return this;
    }

    /**
     * 设置手机号密码登录页标题
     */
    public AccountLoginParamsBuilder phonePwdLoginTitle(String titile) {
        if (titile == null)
            return this;
        mBundle.putString("qihoo_accounts_phone_pwd_login_title",
                titile);
        return this;
    }

    /**
     * 设置手机号密码登录页副标题
     */
    public AccountLoginParamsBuilder phonePwdLoginSubTitle(String subTitile) {
        if (subTitile == null)
            return this;
        mBundle.putString("qihoo_accounts_phone_pwd_login_sub_title",
                subTitile);
        return this;
    }

    /**
     * 设置自动发送短信验证码的账号和国家
     */
    public AccountLoginParamsBuilder autoSendSMS(String account, Country country, boolean isEncrypt) {
        // All three keys are written even when account or country is null, and the boolean
        // argument is stored under "_quc_subpage_auto_login".
        mBundle.putString("_quc_subpage_auto_login_account", account);
        mBundle.putParcelable("_quc_subpage_auto_login_country", country);
        mBundle.putBoolean("_quc_subpage_auto_login", isEncrypt);
        return this;
    }

    public AccountLoginParamsBuilder autoSendSMSOnlyChina(String account, boolean isEncrypt) {
        // Passes a null country, which is stored in the bundle as null.
        return autoSendSMS(account, null, isEncrypt);
    }

    /**
     * 自定义请求的参数
     */
    public AccountLoginParamsBuilder customeRequestParams(Bundle bundle) {
        // Null is stored too, replacing any earlier nested bundle under this key.
        mBundle.putBundle("qihoo_account_custome_request_params", bundle);
        return this;
    }

    /**
     * 是否支持绑定多个手机号
     */
    public AccountLoginParamsBuilder isSupportMultiBindMobile(boolean isSupport) {
        mBundle.putBoolean("qihoo_account_support_multi_bind",
                isSupport);
        return this;
    }

    /** 是否隐藏状态栏 **/
    public AccountLoginParamsBuilder isHideStatusBar(boolean isHide) {
        // These boolean setters write their key on every call, so the last call wins and false is
        // stored explicitly.
        mBundle.putBoolean("qihoo_account_is_hide_status_bar", isHide);
        return this;
    }

    /** 强制在第一个页面显示返回按钮 **/
    public AccountLoginParamsBuilder forceShowBackInFirstpage() {
        // Only ever writes true, so this builder offers no way to turn the flag back off.
        mBundle.putBoolean("qihoo_account_force_show_back", true);
        return this;
    }

    /** 设置是否全屏显示页面 **/
    public AccountLoginParamsBuilder isFullScreen(boolean isFull) {
        mBundle.putBoolean("qihoo_account_is_full_page", isFull);
        return this;
    }

    /** 登录流程中是否隐藏关闭按钮 **/
    public AccountLoginParamsBuilder isHideCloseImg(boolean isHide) {
        mBundle.putBoolean("qihoo_account_is_hide_close_img", isHide);
        return this;
    }

    /**
     * 是否只支持手机号登录全套流程
     */
    public AccountLoginParamsBuilder isOnlyPhoneLogin(boolean isOnly) {
        mBundle.putBoolean("qihoo_account_is_only_phone_login", isOnly);
        return this;
    }

    /**
     * 使用手机号登录和注册的全套标准ui流程
     */
    public AccountLoginParamsBuilder postStandardUI() {
        // Like forceShowBackInFirstpage, this only ever writes true.
        mBundle.putBoolean("qihoo_is_use_standard_ui_login", true);
        return this;
    }

    /**
     * 登录流程中是否隐藏账号登录入口
     */
    public AccountLoginParamsBuilder isHideAccountLogin(boolean isHide) {
        mBundle.putBoolean("qihoo_account_is_hide_account_login", isHide);
        return this;
    }

    /**
     * 是否隐藏手机号密码登录入口
     */
    public AccountLoginParamsBuilder hidePhonePwdLogin(boolean isHide) {
        // hidePhonePwdLogin and hideAccountPwdLogin write keys separate from isHideAccountLogin's,
        // so setting one leaves the others unchanged.
        mBundle.putBoolean("qihoo_is_hide_phone_pwd_login", isHide);
        return this;
    }

    /**
     * 是否隐藏账号密码登录入口
     */
    public AccountLoginParamsBuilder hideAccountPwdLogin(boolean isHide) {
        mBundle.putBoolean("qihoo_is_hide_account_pwd_login", isHide);
        return this;
    }

    /**
     * 绑定手机号页的主标题
     */
    public AccountLoginParamsBuilder bindMobileTitle(String title) {
        if (title == null)
            return this;
        mBundle.putString("qihoo_account_bind_mobile_page_title", title);
        return this;
    }

    /**
     * 绑定手机号页的副标题
     */
    public AccountLoginParamsBuilder bindMobileSubTitle(String subTitle) {
        if (subTitle == null)
            return this;
        mBundle.putString("qihoo_account_bind_mobile_top_tips", subTitle);
        return this;
    }

    /**
     * 是否支持横屏和强制横屏
     * 
     * @param isSupport
     *            是否支持横屏 true为支持
     * @param isForce
     *            是否强制横屏 true为强制
     */
    public AccountLoginParamsBuilder isSupportAndForceLandscape(boolean isSupport, boolean isForce) {
        // Both flags are written together, so a later call overrides both.
        mBundle.putBoolean("qihoo_account_is_support_landscape", isSupport);
        mBundle.putBoolean("qihoo_account_is_force_landscape", isForce);
        return this;
    }

    /**
     * 是否支持横屏
     * 
     * @param isSupport
     *            是否支持横屏 true为支持
     */
    public AccountLoginParamsBuilder isSupportLandscape(boolean isSupport) {
        // Shorthand that supports landscape without forcing it; the force flag is written as
        // false.
        isSupportAndForceLandscape(isSupport, false);
        return this;
    }

    /**
     * 设置logo
     * 
     * @param title
     *            网络logo的地址
     * @param defaultLogoRes
     *            logo默认的图标
     * @param IsNetworkLogo
     *            logo为网络图
     */
    public AccountLoginParamsBuilder logoIcon(String title, int defaultLogoRes,
                                              boolean IsNetworkLogo) {
        // The logo key has three outcomes: a non-network logo stores an empty string, and a
        // network logo stores title when it is non-empty and null when it is empty. Title must be
        // non-null when IsNetworkLogo is true, since isEmpty is called on it.
        if (!IsNetworkLogo) { // 默认图片
            mBundle.putString("qihoo_account_full_page_title_logo", "");
        } else { // 网络图片地址
            if (!title.isEmpty()) {
                mBundle.putString("qihoo_account_full_page_title_logo",
                        title);
            } else {
                mBundle.putString("qihoo_account_full_page_title_logo", null);
            }
        }
        // The fallback resource is written in every case.
        mBundle.putInt("qihoo_account_full_page_title_logo_default",
                defaultLogoRes);
        return this;
    }

    /**
     * 设置帮助页地址以及是否显示帮助入口
     */
    public AccountLoginParamsBuilder setHelpUrlAndShow(String helpUrl, Boolean isShow) {
        // An empty helpUrl leaves any earlier URL in place, while the show flag is written on
        // every call.
        if (!TextUtils.isEmpty(helpUrl)) {
            mBundle.putString("qihoo_account_help_url", helpUrl);
        }
        mBundle.putBoolean("qihoo_account_show_help", isShow);
        return this;
    }

    /**
     * 设置隐私协议和服务协议的URL
     * 
     * @param licenseUrl
     *            服务协议
     * @param privacyUrl
     *            隐私协议
     */
    public AccountLoginParamsBuilder setLicenseAndPrivacyUrl(String licenseUrl, String privacyUrl) {
        // Each URL is written only when non-empty, so one can be set without touching the other.
        if (!TextUtils.isEmpty(licenseUrl)) {
            mBundle.putString("qihoo_account_license_url", licenseUrl);
        }

        if (!TextUtils.isEmpty(privacyUrl)) {
            mBundle.putString("qihoo_account_privacy_url", privacyUrl);
        }
        // Set on every call, even when both URLs were empty and neither key was written.
        mBundle.putBoolean("white_url", true);
        return this;
    }

    /** 账号登录页面标题 **/
    public AccountLoginParamsBuilder accountLoginTitle(String title) {
        // As with the other title setters below, null leaves the bundle untouched while an empty
        // string is stored.
        if (title == null)
            return this;

        mBundle.putString("qihoo_accounts_account_login_title", title);
        return this;
    }

    /** 账号登录页面副标题 **/
    public AccountLoginParamsBuilder accountLoginSubTitle(String subtitle) {
        if (subtitle == null)
            return this;

        mBundle.putString("qihoo_accounts_account_login_sub_title", subtitle);
        return this;
    }

    /** 通行证方式标题 **/
    public AccountLoginParamsBuilder passiveLoginTitle(String title) {
        if (title == null)
            return this;

        mBundle.putString("qihoo_accounts_passive_login_title", title);
        return this;
    }

    /** 通行证方式副标题 **/
    public AccountLoginParamsBuilder passiveLoginSubTitle(String subtitle) {
        if (subtitle == null)
            return this;

        mBundle.putString("qihoo_accounts_passive_login_sub_title", subtitle);
        return this;
    }

    /** 手机号注册页面标题 **/
    public AccountLoginParamsBuilder mobileRegisterTitle(String title) {
        if (title == null)
            return this;

        mBundle.putString("qihoo_account_mobile_register_page_title", title);
        return this;
    }

    /** 手机号注册页面副标题 **/
    public AccountLoginParamsBuilder mobileRegisterSubTitle(String subtitle) {
        if (subtitle == null)
            return this;

        mBundle.putString("qihoo_account_mobile_register_page_sub_title",
                subtitle);
        return this;
    }

    /** 邮箱注册页面标题 **/
    public AccountLoginParamsBuilder emailRegisterTitle(String title) {
        if (title == null)
            return this;

        mBundle.putString("qihoo_account_email_register_page_title", title);
        return this;
    }

    /** 邮箱注册页面副标题 **/
    public AccountLoginParamsBuilder emailRegisterSubTitle(String subtitle) {
        if (subtitle == null)
            return this;

        mBundle.putString("qihoo_account_email_register_page_sub_title",
                subtitle);
        return this;
    }

    /** 验证码登录页面标题 **/
    public AccountLoginParamsBuilder smsCodeLoginTitle(String title) {
        if (title == null)
            return this;

        mBundle.putString("qihoo_account_phone_login_page_title", title);
        return this;
    }

    /** 验证码登录页面副标题 **/
    public AccountLoginParamsBuilder smsCodeLoginSubTitle(String subtitle) {
        if (subtitle == null)
            return this;

        mBundle.putString("qihoo_account_phone_login_page_sub_title",
                subtitle);
        return this;
    }

    /** 短信验证码页面标题 **/
    public AccountLoginParamsBuilder smsVerifyTitle(String title) {
        if (title == null)
            return this;

        mBundle.putString("qihoo_account_sms_verify_page_title", title);
        return this;
    }

    /** 短信验证码页面副标题 **/
    public AccountLoginParamsBuilder smsVerifySubTitle(String subtitle) {
        if (subtitle == null)
            return this;

        mBundle.putString("qihoo_account_sms_verify_page_sub_title",
                subtitle);
        return this;
    }

    /** 短信二次校验页面标题 **/
    public AccountLoginParamsBuilder captchaVerifyTitle(String title) {
        if (title == null)
            return this;

        mBundle.putString("qihoo_account_sms_captcha_verify_page_title", title);
        return this;
    }

    /** 短信二次校验页面副标题 **/
    public AccountLoginParamsBuilder captchaVerifySubTitle(String subtitle) {
        if (subtitle == null)
            return this;

        mBundle.putString("qihoo_account_sms_captcha_verify_page_sub_title",
                subtitle);
        return this;
    }

    /** UMC登录页面标题 **/
    public AccountLoginParamsBuilder umcLoginTitle(String title) {
        if (title == null)
            return this;

        mBundle.putString("qihoo_accounts_umc_login_title", title);
        return this;
    }

    /** UMC登录页面副标题 **/
    public AccountLoginParamsBuilder umcLoginSubTitle(String subtitle) {
        if (subtitle == null)
            return this;

        mBundle.putString("qihoo_accounts_umc_login_sub_title", subtitle);
        return this;
    }

    /**
     * Each call rewrites the field-backed keys into the same bundle and returns it, so repeated
     * builds share one instance.
     */
    public Bundle build() {
        createDefaultBundle();
        return mBundle;
    }
}
