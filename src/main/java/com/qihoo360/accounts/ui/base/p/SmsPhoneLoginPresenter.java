/*
 * Runs a login page where the user enters a phone number, requests an SMS code and then logs in
 * with that code. onCreate reads options from the Bundle and may send a code at once. onResume
 * connects the view's buttons to doCommandSendSmsCode and doCommandLogin. Three flags stop a
 * second send, captcha fetch or login while one is in flight, and the callbacks or dialog timeouts
 * clear them. Once the server asks for a captcha, mCaptcha is set and both send and login must
 * carry the typed captcha with its sc. A successful login goes through LoginResultInterceptor,
 * which reports back via onSuccess, onError or onCancel.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
// import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
// import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
// import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver; // UNJOINED: sms-login
// import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.v.ISmsPhoneLoginView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import org.json.JSONObject;

/**
 * Implements IDealResultListener so the interceptor created in onLoginSuccess can hand the final
 * outcome back to this presenter.
 */
public class SmsPhoneLoginPresenter extends AbsBasePresenter<ISmsPhoneLoginView>
       implements LoginResultInterceptor.IDealResultListener {

    private static final String TAG = "SmsPhoneLoginPresenter";

    //短信
    private boolean mSendSmsCodePending = false;
    /**
     * A non-null value means a captcha image is showing and must be filled in before sending or
     * logging in. handleCaptchaSuccess sets it, and a successful SMS send or a failed image decode
     * clears it.
     */
    private CaptchaData mCaptcha = null;
    private boolean mCaptchaPending = false;
    /**
     * Holds the vt from the last successful send. While it is non-null, the next send uses
     * send(mobile, mVt) instead of the captcha pair. It is reset whenever the full mobile string
     * changes.
     */
    private String mVt = null;
    /**
     * Full country code plus number of the last send, compared on each send to tell whether mVt
     * still applies.
     */
    private String mOldMobile = "";
    /**
     * Built lazily on the first send and reused, so all sends report to mListener.
     */
    private SendSmsCode mDownSmsLoginSendSmsCode;
    private AccountCustomDialog mSendSmsCodeDialog;

    //登录
    private IAccountListener mAccountListener;
    /**
     * Set by showLoading. It is cleared by closeLoading, by the login error and captcha callbacks,
     * and by the loading dialog's timeout.
     */
    private boolean mLoginPending = false;
    private AccountCustomDialog mLoginDialog = null;
    /**
     * Created lazily on the first login success and kept so onActivityResult can forward results
     * to it.
     */
    private LoginResultInterceptor mLoginResultInterceptor;

    //信息
    private String mUserInfoFields;
    private String mHeadType;
    private String mSecType;
    private Country mCountry;
    /**
     * Set from the auto-login country in onCreate and from the view in doCommandLogin.
     * onLoginSuccess joins it with mPhone to build the masked account.
     */
    private String mCountryCode;
    // private PhoneLastLoginSaver mPhoneLastLoginSaver; // UNJOINED: sms-login
    // 默认中国
    private String mCountryPattern = "\\s*[0-9]{5,15}";
    /**
     * Decides whether the country selector is shown, and whether a country returned in
     * onActivityResult updates the view and the pattern.
     */
    private boolean mSupportOversea;
    /**
     * Captured in doCommandLogin just before the request, so the masked value in onLoginSuccess
     * matches the number that was submitted.
     */
    private String mPhone;
    // private DxInboxContentObserver mInboxContentObserver; // UNJOINED: sms-login

    //////////////////    短信相关    ///////////////////////////////////////////////////////////////

    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener =
            new AccountCustomDialog.ITimeoutListener() {
                @Override
                public void onTimeout(Dialog dialog) {
                    // Clearing the flag lets the user press send again after the timeout. The
                    // dialog is dismissed here, unlike the login timeout.
                    mSendSmsCodePending = false;
                    dialog.dismiss();
                }
            };

    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo result) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();

            // 发送成功提示
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));

            // The vt lets a resend to the same number skip the captcha. Clearing mCaptcha means
            // the view's captcha field is no longer read or checked.
            mVt = result.vt;
            mCaptcha = null;

            // 开始短信倒记时和写入
            startSmsCountDownAndFill();
        }

        @Override
        public void onSmsCodeError(int type, int code, String msg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();

            // A network failure shows only the toast. Any other error code also fetches a new
            // captcha.
            if (!ErrorMessageManager.isNetErrorCode(code)) {
                doCommandCaptcha();
            }

            ToastManager.getInstance().showToast(
                    mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, type, code, msg));
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();

            doCommandCaptcha();

            ToastManager.getInstance()
                    .showToast(mActivity,
                            ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();

            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));

            doCommandCaptcha();
        }
    };

    @Override
    public void closeLoading() {
        // Clears the pending flag together with the dialog so a new login attempt is accepted.
        mLoginPending = false;
        closeLoadingDialog();
    }

    private final void doCommandCaptcha() {
        // Both guards return silently. A second request while one is pending is dropped, not
        // queued.
        if (mActivity == null) {
            return;
        }
        if (mCaptchaPending) {
            return;
        }
        // Both captcha callbacks reset this flag, so at most one captcha request runs at a time.
        mCaptchaPending = true;
        new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener).getCaptcha();
    }

    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            mCaptchaPending = false;
            handleCaptchaSuccess(data);
        }

        @Override
        public void onCaptchaError(int errorCode) {
            mCaptchaPending = false;
            handleCaptchaError(errorCode);
        }
    };

    private void closeSendSmsCodeDialog() {
        // Called from every SMS listener callback, after the pending flag is reset.
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    /////////////////////    登录逻辑     //////////////////////////////////////////////////////////

    // 登录回调
    private final ILoginListener mLoginListener = new ILoginListener() {
        @Override
        public void onLoginError(int type, int code, String message, JSONObject extra) {
            mLoginPending = false;
            closeLoadingDialog();
            handleLoginError(type, code, message, extra);
        }

        @Override
        public void onLoginWrongCaptcha() {
            mLoginPending = false;
            closeLoadingDialog();
            // A wrong captcha gets a fresh image and a toast. A needed captcha (below) gets only
            // the fresh image.
            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onLoginNeedCaptcha() {
            mLoginPending = false;
            closeLoadingDialog();
            doCommandCaptcha();
        }

        // Neither of these two callbacks clears mLoginPending or closes the loading dialog.
        @Override
        public void onLoginNeedEmailActive(String userName, String email) {
        }

        @Override
        public void onLoginNeedDynamicPwd(int errorCode, String asid, JSONObject extra) {
            // 登录需要动态密码
        }

        @Override
        public void onLoginSuccess(UserTokenInfo info) {
            mLoginPending = false;
            // info.u is replaced with the masked form of the country code and phone stored by
            // doCommandLogin, before the interceptor sees the result.
            info.u = MobileMaskUtil.mask(mCountryCode + mPhone);

            if (mLoginResultInterceptor == null) {
                mLoginResultInterceptor = new LoginResultInterceptor(mActivity, SmsPhoneLoginPresenter.this);
            }
            mLoginResultInterceptor.dealLoginResult(info);
        }
    };

    private final AccountCustomDialog.ITimeoutListener mLoginTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Only the flag is reset here. The dialog is not dismissed, unlike in the send-code
            // timeout.
            mLoginPending = false;
        }
    };

    private void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoginDialog);
    }

    @Override
    public void showLoading() {
        mLoginPending = true;
        mLoginDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 1,
                mLoginTimeoutListener);
    }

    private final void handleLoginError(int type, int code, String message, JSONObject extra) {
        // The external listener gets first chance. If it returns true the error is treated as
        // handled and no toast is shown.
        if (mAccountListener != null && mAccountListener.handleLoginError(type, code, message)) {
            return ;
        }
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, type, code, message)
        );
    }

    /////////////////////////   登录结果拦截逻辑   ////////////////////////////////////////////////

    @Override
    public void onError(int type, int errorCode, String msg, JSONObject rawJsonValues) {
        // 有验证码的话，刷新验证码
        if (mCaptcha != null) {
            // If a captcha is showing, it is refreshed so the next attempt uses a new image.
            doCommandCaptcha();
        }

        // 错误提示
        handleLoginError(type, errorCode, msg, rawJsonValues);
    }

    @Override
    public void onSuccess(UserTokenInfo info) {
        // if (mPhoneLastLoginSaver != null) { // UNJOINED: sms-login
            // mPhoneLastLoginSaver.saveData(new SavedMobileModel(mView.getPhoneNumber(), mCountry)); // UNJOINED: sms-login
        // } // UNJOINED: sms-login
        // "SMS" must match the value onCreate compares against. Only then is this saved number
        // shown on the next visit with show_last_account set.
        new LastLoginPlatformSaver(mActivity).saveData("SMS");

        // The loading dialog is closed before the success is handed to the listener or the
        // activity.
        closeLoadingDialog();

        // 处理登录成功后的处理： 关闭页面或其他
        if (mAccountListener != null && mAccountListener.handleLoginSuccess(mActivity, info)) {
            // If the external listener consumes the success, mActivity.handleLoginSuccess is not
            // called.
            return ;
        }
        mActivity.handleLoginSuccess(info);
    }

    @Override
    public void onCancel(UserTokenInfo info) {
        // nothing to do
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 回调监听
        try {
            // A missing key yields null. A value of the wrong type throws on the cast and is
            // caught, so the listener is also null then.
            mAccountListener = (IAccountListener) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        // QUC 返回的用户信息 fields
        mHeadType = bundle.getString("user_head_icon_size");
        // Empty or missing options fall back to fixed defaults. For example, no
        // "user_head_icon_size" gives "s".
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        mSecType = bundle.getString("user_login_sec_type");
        if (TextUtils.isEmpty(mSecType)) {
            mSecType = "bool";
        }

        mUserInfoFields = bundle.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        // 是否支持海外的手机
        mSupportOversea = bundle.getBoolean("support_oversea_type", false);

        // 控制 UI
        mView.showCountrySelectView(mSupportOversea);

        // mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity); // UNJOINED: sms-login
        boolean shouldShowLastPhoneNumber = false;

        // 上次登录账号
        if (bundle.getBoolean("show_last_account")) {
            LastLoginPlatformSaver platformSaver = new LastLoginPlatformSaver(mActivity);
            String lastLoginPlatform = platformSaver.getData();

            // shouldShowLastPhoneNumber is true only when show_last_account is set and the saved
            // platform equals "SMS".
            if ("SMS".equals(lastLoginPlatform)) {
                shouldShowLastPhoneNumber = true;
            } else {
                shouldShowLastPhoneNumber = false;
            }
        }

        if (shouldShowLastPhoneNumber) {
            // SavedMobileModel data = mPhoneLastLoginSaver.getData(); // UNJOINED: sms-login

            // // 上次登录账号 // UNJOINED: sms-login
            // mCountry = data.getCountry(); // UNJOINED: sms-login
            // mCountryPattern = mCountry.getPattern(); // UNJOINED: sms-login
            // mCountryCode = mCountry.getCountryCode(); // UNJOINED: sms-login
            // String phoneNumber = data.getPhoneNumber(); // UNJOINED: sms-login

            // if (mCountry != null && !TextUtils.isEmpty(phoneNumber)) { // UNJOINED: sms-login
                // mView.setLastLoginPhoneNumber(mCountry.getCountryCode(), mCountry.getCountryName(), phoneNumber); // UNJOINED: sms-login
            // } // UNJOINED: sms-login
        }

        // auto动作
        try {
            // These keys are the ones written by generateAutoLoginBundle.
            String phoneNumber = bundle.getString("_quc_subpage_auto_login_account");
            Country country = bundle.getParcelable("_quc_subpage_auto_login_country");
            boolean autoAction = bundle.getBoolean("_quc_subpage_auto_login");

            if (!TextUtils.isEmpty(phoneNumber)) {
                mView.setPhoneNumber(phoneNumber);
            }
            // A supplied country sets the pattern and code and updates the view. Without one, the
            // default pattern stays and mCountryCode remains unset until doCommandLogin.
            if (country != null) {
                mCountry = country;
                mCountryPattern = mCountry.getPattern();
                mCountryCode = mCountry.getCountryCode();
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
            }
            // A code is sent automatically only when the flag is true and a phone number was
            // given. Any exception in this block is swallowed, leaving the page for manual input.
            if (autoAction && !TextUtils.isEmpty(phoneNumber)) {
                doCommandSendSmsCode();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 创建自动发送短信验证码的参数
     */
    public static Bundle generateAutoLoginBundle(String phoneNumber, Country country) {
        // Always sets the auto flag to true, so onCreate sends a code if phoneNumber is non-empty.
        Bundle bundle = new Bundle();
        bundle.putString("_quc_subpage_auto_login_account", phoneNumber);
        bundle.putParcelable("_quc_subpage_auto_login_country", country);
        bundle.putBoolean("_quc_subpage_auto_login", true);
        return bundle;
    }

    @Override
    public void onResume() {
        // Callbacks are set again on each resume. The country page is opened with request code 17,
        // which onActivityResult checks for.
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, 17);
            }
        });

        // 发送短信验证码
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });

        // 登录
        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandLogin();
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void doCommandSendSmsCode() {
        // The keyboard is hidden even when the method then returns early.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        // Drops repeated taps while a send is in flight or its dialog has not yet timed out.
        if (mSendSmsCodePending) {
            return;
        }

        // 手机号码检测
        String phoneNumber = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, mCountryPattern)) {
            return;
        }

        // 验证码检测
        String captcha = "";
        // The captcha field is read only while mCaptcha is set. With mCaptcha null, both captcha
        // and sc are "", and the captcha check is skipped.
        captcha = mCaptcha != null ? mView.getCaptcha() : "";
        String sc = mCaptcha != null && !TextUtils.isEmpty(captcha) ? mCaptcha.sc : "";
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        // The flag is set before the request. Each of the four mListener callbacks, or the dialog
        // timeout, clears it.
        mSendSmsCodePending = true;
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                5, mSendSmsCodeTimeOutListener);

        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SendSmsCode
                    .Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .smsScene("0")
                    .listener(mListener).build();
        }

        // Changing either the country code or the number between sends discards mVt, so the next
        // send goes by the captcha path.
        String mobile = mView.getCountryCode() + phoneNumber;
        if (!mobile.equals(mOldMobile)) {
            // 手机号变了，vt就废弃了吧
            mOldMobile = mobile;
            mVt = null;
        }

        // With a stored vt, the sc and captcha are not sent. Otherwise both are sent, possibly as
        // empty strings.
        if (mVt != null) {
            mDownSmsLoginSendSmsCode.send(mobile, mVt);
        } else {
            mDownSmsLoginSendSmsCode.send(mobile, sc, captcha);
        }
    }

    /**
     * 提交手机验证码登录
     */
    private void doCommandLogin() {
        // 收起键盘
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        // A login already in flight makes further taps do nothing.
        if (mLoginPending) {
            return;
        }

        // protocol
        if (!mView.isProtocolChecked()) {
            // An unchecked protocol box blocks login with a toast built from fixed type and code
            // values.
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(
                    mActivity, 10002, 201010, ""));
            return;
        }

        // 手机检测
        mCountryCode = mView.getCountryCode();
        mPhone = mView.getPhoneNumber();

        // mCountryCode and mPhone are stored even when validation then fails. They are overwritten
        // on the next attempt.
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mPhone, mCountryPattern)) {
            return;
        }

        // 验证码检测
        String captcha = "";
        // Uses the same captcha rules as the send path: read and validated only while mCaptcha is
        // set, and sc is sent only with a non-empty captcha.
        captcha = mCaptcha != null ? mView.getCaptcha() : "";
        String sc = "";
        sc = mCaptcha != null && !TextUtils.isEmpty(captcha) ? mCaptcha.sc : "";
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        // 短信验证码检测
        String smsCode = mView.getSmsCode();
        // The SMS code is checked last, so phone and captcha problems are reported first.
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
            return;
        }

        // 执行登录流程
        showLoading();
        // showLoading sets mLoginPending before the request starts. The account sent is the
        // country code joined directly with the phone number.
        new Login(mActivity, ClientAuthKey.getInstance(), mLoginListener)
                .loginBySmsCode(mCountryCode + mPhone, smsCode, sc, captcha, mHeadType, mSecType, mUserInfoFields);
    }

    /**
     * 生成验证码的图片
     */
    private final void handleCaptchaSuccess(CaptchaData captchaData) {
        // This is stored before decoding and cleared again if the image cannot be shown.
        mCaptcha = captchaData;
        // A CaptchaData with null bytes throws here, and the catch below treats it like a bad
        // image.
        byte[] src = captchaData.bytes;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            // decodeByteArray returns null for undecodable bytes. The exception that follows is
            // handled by the catch below.
            Bitmap bitmap = BitmapFactory.decodeByteArray(src, 0, src.length, opts);
            // Marks the bitmap as high density, so Android scales it against the screen density
            // when drawing.
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

            // Tapping the image fetches a new captcha. The mCaptchaPending guard ignores taps
            // while a fetch runs.
            mView.showCaptcha(bitmap, new UserActionCallback() {
                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable t) {
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    }

    private final void handleCaptchaError(int errorCode) {
        // Only a toast is shown. mCaptcha is left as it was, so an earlier captcha, if any, is
        // still required.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, 10002, errorCode, ""));
    }

    @Override
    public void onDestroy() {
        // Both dialogs are closed before the base teardown. Each may still be null if it was never
        // shown.
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mLoginDialog);
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // // The countdown timer and inbox observer are released before the base teardown. Otherwise // UNJOINED: sms-login
        // // they would keep firing after the page is gone. // UNJOINED: sms-login
        // SmsObserverUtil.clearCountDownTimer(); // UNJOINED: sms-login
        super.onDestroy();
    }

    /**
     * 短信倒记时和写入
     */
    private void startSmsCountDownAndFill() {
        // The previous inbox observer is dropped first. After repeated sends, only one observer
        // fills in the code.
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // mInboxContentObserver = SmsObserverUtil.getSmsContent(mActivity, // UNJOINED: sms-login
                // new DxInboxContentObserver.OnFillSmsCodeListener() { // UNJOINED: sms-login
                    // @Override // UNJOINED: sms-login
                    // public void fillSmsCode(String smsCode) { // UNJOINED: sms-login
                        // if (mView != null) { // UNJOINED: sms-login
                            // mView.fillSmsCode(smsCode); // UNJOINED: sms-login
                        // } // UNJOINED: sms-login
                   // } // UNJOINED: sms-login
                // }); // UNJOINED: sms-login

        mView.showSendSmsCountDown120s();
    }

    /**
     * 处理选择国家及登录结果拦截的页面返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 17 is a country choice. Every other result goes to
        // the interceptor, if one exists.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            mCountry = data.getParcelableExtra("data");
            // mCountry is always replaced, but the view and pattern change only when overseas
            // numbers are supported. mCountryCode is not set here, because doCommandLogin reads
            // the code from the view.
            if (mSupportOversea) {
                mView.updateSelectedCountryInfo(mCountry.getCountryCode(), mCountry.getCountryName());
                mCountryPattern = mCountry.getPattern();
            }
        } else {
            if (mLoginResultInterceptor != null) {
                mLoginResultInterceptor.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
