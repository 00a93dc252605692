/*
 * Runs a screen where the user types an SMS code for a phone number passed in the argument bundle.
 * The code is then used in one of two ways: a login by SMS code, or, when the screen is opened to
 * complete user info, a CommonAccount.oauthLogin RPC sent together with third-party platform
 * credentials. onCreate reads the bundle built by a generateArgs overload, and onResume wires the
 * view's send and login actions. Pending flags block repeated requests while a loading dialog is
 * open, and every result callback clears them. Successful results from both paths go to a
 * LoginResultInterceptor, which is given this presenter as its IDealResultListener.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.adapter.sms.SmsVerifyTag;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
// import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
// import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
// import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver; // UNJOINED: sms-login
// import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.v.ISmsVerifyView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IDealResultListener so the interceptor can report back through onSuccess, onError,
 * showLoading and closeLoading.
 */
public class SmsVerifyPresenter extends AbsBasePresenter<ISmsVerifyView> implements LoginResultInterceptor.IDealResultListener {

    private static final String TAG = "SmsPhonePresenter";
    /**
     * Bundle keys shared by the generateArgs overloads and onCreate; only these two are public, so
     * other code can put or read the mobile and country directly.
     */
    public static final String EXTRA_KEY_MOBILE = "key.sms.mobile";
    public static final String EXTRA_KEY_COUNTRY = "key.sms.country";
    private static final String EXTRA_KEY_FROM_TAG = "key.from_tag";
    private static final String EXTRA_KEY_CAPTCHA_SC = "key.sms.captcha_sc";
    private static final String EXTRA_KEY_CAPTCHA_UC = "key.sms.captcha_uc";
    private static final String EXTRA_KEY_VT = "key.sms.vt";

    private static final String EXTRA_KEY_COMPLETE_USER_INFO_PLATFORM_NAME = "key.complete.user_info.platform_name";
    private static final String EXTRA_KEY_COMPLETE_USER_INFO_ACCESS_TOKEN = "key.complete.user_info.access_token";
    private static final String EXTRA_KEY_COMPLETE_USER_INFO_OPEN_ID = "key.complete.user_info.open_id";

    /**
     * 是否正在发送验证码
     */
    private boolean mSendSmsCodePending = false;

    /**
     * 验证码识别码
     */
    private String mVt = null;

    /**
     * 是否正在登录
     */
    private boolean mLoginPending = false;

    /**
     * 登录或设置用户信息弹窗
     */
    private AccountCustomDialog mLoginDialog = null;

    /**
     * Fallback pattern for phone validation, used only if onCreate fails before it copies the
     * chosen country's pattern.
     */
    private String mCountryPattern = "\\s*[0-9]{5,15}";
    /**
     * onCreate overwrites this with whatever the bundle holds, which is null when no tag was put;
     * null is not COMPLETE_INFO, so the login action then goes to doCommandLogin.
     */
    private SmsVerifyTag fromTag = SmsVerifyTag.LOGIN;//默认取登陆的
    private LoginResultInterceptor mLoginResultInterceptor;
    private String mPhoneNumber = "";
    private Country mCountry;
    /**
     * Captcha values sent with the SMS request when no vt is known; onCreate reads them with an
     * empty default, so they stay non-null even for overloads that do not put them.
     */
    private String uc = "";
    private String sc = "";
    // private PhoneLastLoginSaver mPhoneLastLoginSaver; // UNJOINED: sms-login
    private SendSmsCode mDownSmsLoginSendSmsCode;

    /**
     * Platform credentials used only on the complete-info path; onCreate reads them without a
     * default, so they become null when the bundle omits them and are then passed as null to the
     * RPC map and the platform saver.
     */
    private String mPlatformName = "";
    private String mAccessToken = "";
    private String mOpenId = "";
    /**
     * Prefixed to mPhoneNumber for every request; with a code of "+86" and a number of
     * "13800000000", the account sent is "+8613800000000".
     */
    private String mCountryCode = "";//国家码
    private String mHeadType;
    private String mSecType;
    private String mUserInfoFields;

    private AccountCustomDialog mSendSmsCodeDialog;

    private IAccountListener mAccountListener;

    private Bundle mArgsBundle;

    // private DxInboxContentObserver mInboxContentObserver; // UNJOINED: sms-login

    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile, String vt){
        // Smallest argument set: onCreate then reads uc and sc as empty strings and the platform
        // fields as null.
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_KEY_FROM_TAG,fromTag);
        data.putParcelable(EXTRA_KEY_COUNTRY,country);
        data.putString(EXTRA_KEY_MOBILE,mobile);
        data.putString(EXTRA_KEY_VT,vt);
        return data;
    }

    /**
     * Adds captcha values, which doCommandSendSmsCode uses only while mVt is empty.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile,String vt, String uc, String sc) {
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_KEY_FROM_TAG,fromTag);
        data.putParcelable(EXTRA_KEY_COUNTRY,country);
        data.putString(EXTRA_KEY_MOBILE,mobile);
        data.putString(EXTRA_KEY_VT,vt);
        data.putString(EXTRA_KEY_CAPTCHA_UC,uc);
        data.putString(EXTRA_KEY_CAPTCHA_SC,sc);
        return data;
    }

    /**
     * Variant for the complete-info flow without captcha values; the platform name, access token
     * and open id feed doSetUserInfo.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile,String vt,
                                                   String platformName, String accessToken, String openId) {
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_KEY_FROM_TAG,fromTag);
        data.putParcelable(EXTRA_KEY_COUNTRY,country);
        data.putString(EXTRA_KEY_MOBILE,mobile);
        data.putString(EXTRA_KEY_VT,vt);
        data.putString(EXTRA_KEY_COMPLETE_USER_INFO_PLATFORM_NAME,platformName);
        data.putString(EXTRA_KEY_COMPLETE_USER_INFO_ACCESS_TOKEN,accessToken);
        data.putString(EXTRA_KEY_COMPLETE_USER_INFO_OPEN_ID,openId);
        return data;
    }

    /**
     * Combines the captcha values and the platform credentials in one bundle.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile,String vt,
                                                   String uc, String sc, String platformName,String accessToken, String openId) {
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_KEY_FROM_TAG,fromTag);
        data.putParcelable(EXTRA_KEY_COUNTRY,country);
        data.putString(EXTRA_KEY_MOBILE,mobile);
        data.putString(EXTRA_KEY_VT,vt);
        data.putString(EXTRA_KEY_CAPTCHA_UC,uc);
        data.putString(EXTRA_KEY_CAPTCHA_SC,sc);
        data.putString(EXTRA_KEY_COMPLETE_USER_INFO_PLATFORM_NAME,platformName);
        data.putString(EXTRA_KEY_COMPLETE_USER_INFO_ACCESS_TOKEN,accessToken);
        data.putString(EXTRA_KEY_COMPLETE_USER_INFO_OPEN_ID,openId);
        return data;
    }

    /**
     * 构建bundle
     * @param account    号码or邮箱
     * @param country    国家对象
     */
    public static Bundle generateAutoLoginBundle(String account, Country country){
        // These auto-login keys are not read anywhere in this presenter.
        Bundle data = new Bundle();
        data.putString("_quc_subpage_auto_login_account", account);
        data.putParcelable("_quc_subpage_auto_login_country", country);

        data.putBoolean("_quc_subpage_auto_login", true);
        return data;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mArgsBundle = args;
        try {
            // A missing entry yields null; an entry of another type throws ClassCastException,
            // which is caught here and also leaves the listener null.
            mAccountListener = (IAccountListener) args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
        try {
            // One try block covers every read, so an exception partway through, such as a tag of
            // the wrong type, leaves each later field at its default.
            fromTag = (SmsVerifyTag) mArgsBundle.getSerializable(EXTRA_KEY_FROM_TAG);
            mPhoneNumber = mArgsBundle.getString(EXTRA_KEY_MOBILE);
            uc = mArgsBundle.getString(EXTRA_KEY_CAPTCHA_UC,"");
            sc = mArgsBundle.getString(EXTRA_KEY_CAPTCHA_SC,"");
            mVt = mArgsBundle.getString(EXTRA_KEY_VT);
            mPlatformName = mArgsBundle.getString(EXTRA_KEY_COMPLETE_USER_INFO_PLATFORM_NAME);
            mAccessToken = mArgsBundle.getString(EXTRA_KEY_COMPLETE_USER_INFO_ACCESS_TOKEN);
            mOpenId = mArgsBundle.getString(EXTRA_KEY_COMPLETE_USER_INFO_OPEN_ID);
            mCountry = mArgsBundle.getParcelable(EXTRA_KEY_COUNTRY);
            // Without a country in the bundle, the default country is used, so mCountryCode and
            // mCountryPattern are still set.
            if(null == mCountry){
                mCountry = CountrySelectUtil.getDefaultCountry(mActivity);
            }
            mCountryCode = mCountry.getCountryCode();
            mCountryPattern = mCountry.getPattern();
        } catch (Exception ignored) {
        }
        // Each of these three options falls back to a fixed default when it is absent or empty.
        mHeadType = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        mSecType = args.getString("user_login_sec_type");
        if (TextUtils.isEmpty(mSecType)) {
            mSecType = "bool";
        }
        mUserInfoFields = args.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        // mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity); // UNJOINED: sms-login
        // Starts the countdown and the inbox observer on entry, so a code that arrives by SMS is
        // filled in automatically.
        mView.showSendSmsCountDown120s();
        // The countdown starts on entry, before any send from this screen; the vt from the bundle
        // is the one in use until a new code is sent.
        startSmsCountDownAndFill();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The interceptor exists only after the first successful login or RPC, so results that
        // arrive earlier are not forwarded to it.
        if (null != mLoginResultInterceptor) {
            mLoginResultInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Either dialog may never have been shown and may still be null when this runs.
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mLoginDialog);
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // SmsObserverUtil.clearCountDownTimer(); // UNJOINED: sms-login
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set again on each resume and replace the earlier ones, so each captures
        // the current fromTag.
        mView.setSendSmsListener(new UserActionCallback() {

            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });
        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                if(SmsVerifyTag.COMPLETE_INFO == fromTag){
                    // "0" means the user is filling in a mobile, so doSetUserInfo validates the
                    // number and the code and adds them to the request.
                    doSetUserInfo("0");
                }else{
                    doCommandLogin();
                }
            }
        });
    }

    /**
     * 手机号（免密）登录接口
     */
    private void doCommandLogin() {
        // The keyboard is hidden even when one of the guards below returns early.
        KeyboardUtil.hideSoftInput(mActivity);
        if (null == mView) {// 界面不存在，则返回
            return;
        }
        if (mLoginPending) {// 正在登录，则返回
            return;
        }
        // The validators are given mActivity, so showing any feedback for a failed check is left
        // to them; this method just returns.
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mPhoneNumber, mCountryPattern)) {
            return;
        }
        String smsCode = mView.getSmsCode();
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
            return;
        }
        // showLoading sets mLoginPending before the async call, so a second tap is ignored until a
        // callback or the timeout clears it.
        showLoading();
        Login iface = new Login(mActivity, ClientAuthKey.getInstance(), mLoginListener);
        // The account sent is the country code followed by the number; the captcha values sc and
        // uc go along with the code.
        iface.loginBySmsCode(mCountryCode + mPhoneNumber, smsCode, sc, uc, mHeadType, mSecType, mUserInfoFields);
    }

    /**
     * 获取验证码接口
     */
    private void doCommandSendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (null == mView) {
            return;
        }
        if (mSendSmsCodePending) {// 正在发送验证码，则返回
            return;
        }
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mPhoneNumber, mCountryPattern)) {
            return;
        }
        // The flag is cleared only by one of the four result callbacks or by the dialog timeout.
        mSendSmsCodePending = true;
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, mSendSmsCodeTimeOutListener);
        // The sender is built once and reused, so its fixed condition, scene and listener apply to
        // every later send.
        if (null == mDownSmsLoginSendSmsCode) {
            mDownSmsLoginSendSmsCode = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .smsScene("0")
                    .listener(mListener)
                    .build();
        }
        String account = mCountryCode + mPhoneNumber;
        // A known vt takes priority; the captcha values are used only when no vt has been received
        // yet.
        if (!TextUtils.isEmpty(mVt)) {
            mDownSmsLoginSendSmsCode.send(account, mVt);
        } else {
            mDownSmsLoginSendSmsCode.send(account, sc, uc);
        }
    }

    /**
     * 发送验证码超时监听
     */
    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            // Clearing the flag lets the user send again even though a late response may still
            // reach mListener.
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    /**
     * 发送验证码结果监听
     */
    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo data) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // The new vt replaces the old one and is later added to the complete-info request;
            // only a successful send restarts the countdown.
            mVt = data.vt;
            startSmsCountDownAndFill();
        }

        @Override
        public void onSmsCodeError(int type, int code, String msg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, type, code, msg));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * 登录超时处理
     */
    private final AccountCustomDialog.ITimeoutListener mLoginTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            // Only resets the flag, so a new login attempt is allowed after the timeout.
            mLoginPending = false;
        }
    };

    /**
     * 手机号（免密）登录结果监听
     */
    private final ILoginListener mLoginListener = new ILoginListener() {

        @Override
        public void onLoginSuccess(final UserTokenInfo data) {
            // The loading dialog stays open here; onSuccess or closeLoading closes it once the
            // interceptor is done.
            mLoginPending = false;
            // 登录成功之后显示手机号
            UserTokenInfo userInfo = data;
            // The account shown after login is the masked full number with its country code, not
            // the value returned by the server.
            userInfo.u = MobileMaskUtil.mask(mCountryCode + mPhoneNumber);// U重新赋值
            if (null == mLoginResultInterceptor) {
                mLoginResultInterceptor = new LoginResultInterceptor(mActivity, SmsVerifyPresenter.this);
            }
            mLoginResultInterceptor.dealLoginResult(userInfo);
        }

        @Override
        public void onLoginError(int type, int code, String msg, final JSONObject errorJson) {
            mLoginPending = false;
            // The typed code is cleared on any login error, so the user must enter it again.
            mView.fillSmsCode("");
            closeLoadingDialog();
            handleLoginError(type, code, msg, errorJson);
        }

        @Override
        public void onLoginNeedCaptcha() {
            mLoginPending = false;
            closeLoadingDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onLoginWrongCaptcha() {
            mLoginPending = false;
            closeLoadingDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onLoginNeedEmailActive(String account, String email) {}

        @Override
        public void onLoginNeedDynamicPwd(int type, String token, JSONObject errorJson) {}
        
    };

    @Override
    public void onSuccess(UserTokenInfo data) {
        // if (null != mPhoneLastLoginSaver) { // UNJOINED: sms-login
            // mPhoneLastLoginSaver.saveData(new SavedMobileModel(mPhoneNumber, mCountry)); // UNJOINED: sms-login
        // } // UNJOINED: sms-login
        new LastLoginPlatformSaver(mActivity).saveData(mPlatformName);
        // The country is saved only when a code is known, so an empty code never overwrites an
        // earlier saved one.
        if (!TextUtils.isEmpty(mCountryCode)) {
            new LastLoginCountrySaver(mActivity).saveData(mCountryCode);
        }
        closeLoadingDialog();
        // A registered account listener can take over success; only when it returns false does the
        // activity handle the result.
        if(null != mAccountListener && mAccountListener.handleLoginSuccess(mActivity,data)) {
            return;
        }
        mActivity.handleLoginSuccess(data);
    }

    @Override
    public void onError(int type, int code, String msg, JSONObject errorJson) {
        // Shares the same listener-first error handling as the direct login callbacks.
        handleLoginError(type, code, msg, errorJson);
    }

    @Override
    public void onCancel(UserTokenInfo data) {

    }

    private final void handleLoginError(int type, int code, String msg, JSONObject errJson) {
        // The account listener gets the first chance; the toast is shown only when there is no
        // listener or it reports the error as unhandled.
        boolean handled = false;
        if(null != mAccountListener){
            handled = mAccountListener.handleLoginError(type, code, msg);
        }
        if (!handled) {
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, type, code, msg));
        }
    }

    private void closeLoadingDialog() {
        // mLoginDialog holds the login or the set-user-info dialog, whichever was shown last, so
        // this closes either one.
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoginDialog);
    }

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    @Override
    public void closeLoading() {
        mLoginPending = false;
        closeLoadingDialog();
    }

    @Override
    public void showLoading() {
        // Sets the pending flag together with showing the dialog, so the guard in doCommandLogin
        // holds for the whole request.
        mLoginPending = true;
        mLoginDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 1, mLoginTimeoutListener);
    }

    /**
     * Copy of mPhoneNumber taken when the RPC starts, used when the response builds the displayed
     * account.
     */
    private String mSetUserPhoneNumber;

    public void showSetUserInfoDialog() {
        mSetUserInfoPending = true;
        // Stored in mLoginDialog so closeLoadingDialog and onDestroy also close this dialog.
        mLoginDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 9, mSetUserInfoTimeoutListener);
    }

    private boolean mSetUserInfoPending;

    private final AccountCustomDialog.ITimeoutListener mSetUserInfoTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            // Unlike the login timeout, this one also dismisses the dialog itself before clearing
            // the flag.
            dialog.dismiss();
            mSetUserInfoPending = false;
        }
    };

    private void doSetUserInfo(String skipFill) {
        KeyboardUtil.hideSoftInput(mActivity);
        if (null == mView) {
            return;
        }
        // Only this flag guards the RPC; mLoginPending is not checked here.
        if (mSetUserInfoPending) {
            return;
        }
        // These credential and display fields are sent whether or not the user fills in a mobile.
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("platform", mPlatformName);
        parameter.put("skip_fill", skipFill);
        parameter.put("access_token", mAccessToken);
        parameter.put("openid", mOpenId);
        parameter.put("head_type", mHeadType);
        parameter.put("fields", mUserInfoFields);
        // Only when skipFill is "0" are the number and code checked and sent; any other value
        // sends the credentials alone.
        if (skipFill.equals("0")) {
            if(!AccountCheckUtil.isPhoneNumberValid(mActivity, mPhoneNumber, mCountry.getPattern())) {
                return;
            }
            String smsCode = mView.getSmsCode();
            if(!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
                return;
            }
            parameter.put("mobile", mCountryCode + mPhoneNumber);
            parameter.put("smscode", smsCode);
            // vt is added only when known, from the bundle or from the last successful send.
            if (!TextUtils.isEmpty(mVt)) {
                parameter.put("vt", mVt);
            }
        }
        showSetUserInfoDialog();
        doRealSetUserInfo(parameter);
    }

    private void doRealSetUserInfo(Map<String, String> parameter) {
        QucRpc iQucRpc = new QucRpc(mActivity, ClientAuthKey.getInstance(),
                mSetUserInfoListener);
        // Taken before the request goes out, so the response builds its display name from the
        // number in use at that moment.
        mSetUserPhoneNumber = mPhoneNumber;
        iQucRpc.request("CommonAccount.oauthLogin", parameter, null, null, new QucRpc.RpcParserListener() {

            @Override
            public RpcResponseInfo parser(String json) {
                RpcAuthInfo rpcAuthInfo = new RpcAuthInfo();
                // A response that RpcAuthInfo cannot parse comes back as null from this parser.
                if (rpcAuthInfo.from(json)) {
                    return rpcAuthInfo;
                } else {
                    return null;
                }
            }
        });
    }

    private final IQucRpcListener mSetUserInfoListener = new IQucRpcListener() {

        @Override
        public void onRpcSuccess(RpcResponseInfo data) {
            mSetUserInfoPending = false;
            // The cast relies on the parser in doRealSetUserInfo, which returns only RpcAuthInfo
            // or null.
            RpcAuthInfo rpcAuthInfo = (RpcAuthInfo) data;
            rpcAuthInfo.getAccessToken();
            UserTokenInfo userInfo = rpcAuthInfo.getUserInfo();
            String tempMobile = MobileMaskUtil.mask(mCountryCode + mSetUserPhoneNumber);
            // With no phone number the display name is the nickname, or the username when the
            // nickname is empty; otherwise it is the masked number, e.g. an empty number and an
            // empty nickname give the username.
            userInfo.u = TextUtils.isEmpty(mSetUserPhoneNumber) ? TextUtils.isEmpty(userInfo.mNickname) ? userInfo.mUsername
                    : userInfo.mNickname
                    : tempMobile;
            userInfo.mPlatformName = mPlatformName;
            // The platform is saved here and saved again in onSuccess once the interceptor reports
            // success.
            new LastLoginPlatformSaver(mActivity).saveData(mPlatformName);
            if (null == mLoginResultInterceptor) {
                mLoginResultInterceptor = new LoginResultInterceptor(mActivity, SmsVerifyPresenter.this);
            }
            mLoginResultInterceptor.dealLoginResult(userInfo);
        }

        @Override
        public void onRpcError(int type, int code, String msg, RpcResponseInfo data) {
            mSetUserInfoPending = false;
            // Like a login error, an RPC error clears the typed code and closes the dialog before
            // the shared error handling.
            mView.fillSmsCode("");
            closeLoadingDialog();
            handleLoginError(type, code, msg, null);
        }
    };
    /**
     * Only asks the view to show its send countdown; it runs on entry and after each successful
     * send.
     */
    private void startSmsCountDownAndFill() {
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // mInboxContentObserver = SmsObserverUtil.getSmsContent(mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() { // UNJOINED: sms-login
            // @Override // UNJOINED: sms-login
            // public void fillSmsCode(String smsCode) { // UNJOINED: sms-login
            // if(null != mView) { // UNJOINED: sms-login
                // mView.fillSmsCode(smsCode); // UNJOINED: sms-login
            // }} // UNJOINED: sms-login
        // }); // UNJOINED: sms-login
        mView.showSendSmsCountDown120s();
    }
}
