/*
 * Runs an email-based password reset screen. In onResume the view gets two callbacks: one sends an
 * email verification code, the other runs the reset. The reset checks the email, the captcha when
 * one is shown, the email code and the new password, then runs a password-strength check. Only if
 * that check passes does it send the reset RPC, with the new password passed through MD5Util; a
 * successful reply becomes a user token for the login-success path. Per-request pending flags
 * reject repeat taps until a listener or a dialog timeout clears them, and onCreate must run first
 * because it fills the head type and field list sent with the reset.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.SendEmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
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
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
// import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
// import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.v.IFindPwdOtherView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 邮箱找回密码
 */
public class FindPwdOtherPresenter extends AbsBasePresenter<IFindPwdOtherView> {


    private static final String TAG = "FindPwdOtherPresenter";

    private final int REQUEST_FIND_PWD = 241;
    /**
     * Bundle key that onCreate reads into mDefaultAccounts.
     */
    public static final String KEY_DEFAULT_PHONE_NUMBER = "default_phone_number";

    /**
     * Set from the view at the start of doSavePwd. findPwdRequest and handleSavePwdSuccess read
     * this field later, so it holds the email from the most recent submit.
     */
    private String mEmail;
    /**
     * Captured with mEmail; the reset request sends this field as emailcode.
     */
    private String mEmsCode;
    // 发送邮箱验证码
    private SendEmsCode mSendEmsCode;
    /**
     * True from the moment the send dialog is shown until mListener or the dialog timeout clears
     * it; while it is set, doCommandSendSmsCode returns early.
     */
    private boolean mSendEmsCodePending = false;

    /**
     * Loading dialog for the code send, closed by closeSendSmsCodeDialog on either callback or by
     * onDestroy.
     */
    private AccountCustomDialog mSendEmsCodeDialog;

    // private DxInboxContentObserver mInboxContentObserver; // UNJOINED: sms-login


    private CaptchaData mCaptcha = null;

    /**
     * Stops doCommandCaptcha from starting a second fetch before either captcha callback has
     * cleared it.
     */
    private boolean mCaptchaPending = false;


    /**
     * Read from the args Bundle; when its handleLoginSuccess returns true, the activity's default
     * success handling is skipped.
     */
    private IAccountListener mAccountListener; // 登陆成功回调
    private String mDefaultAccounts; // 国内默认手机号
    private Bundle mArgsBundle;

    private LastLoginCountrySaver mlastLoginCountrySaver;
    private Country mCountry;
    // private PhoneLastLoginSaver mPhoneLastLoginSaver; // UNJOINED: sms-login

    private String mAutoLogin = "1";
    private String mHeadType; // 请求的头像大小的类型
    /**
     * Comma-separated field list sent as fields with the reset; onCreate supplies a default when
     * the args leave it empty.
     */
    private String mUserInfoFields;
    private boolean mSupportOversea;
    /**
     * Passed as the last argument of the reset request.
     */
    private String mResDataKey = "user";

    private AccountCustomDialog mSavingPwdDialog;
    /**
     * Set once all input checks pass and kept through both the strength check and the reset RPC;
     * cleared by the failing callback, the RPC listener or the dialog timeout.
     */
    private boolean mResetPwdPending = false;

    private AccountCustomDialog mRefreshUserInfoDialog;

    /**
     * Default pattern of optional whitespace then 5 to 15 digits; onActivityResult replaces it
     * with the chosen country's pattern.
     */
    private String mCountryPattern = "\\s*[0-9]{5,15}";

    /**
     * Runs when the send dialog outlives the timeout passed with it. Clearing the flag lets the
     * next tap send again even though no reply has arrived.
     */
    private final AccountCustomDialog.ITimeoutListener mSendEmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            mSendEmsCodePending = false;
            dialog.dismiss();
        }
    };

    /**
     * Reply to the email code send. Both paths clear the pending flag and close the dialog; only
     * success shows the confirmation toast and starts the view's countdown.
     */
    private final ICommonListener mListener = new ICommonListener() {

        @Override
        public void onError(int errno, int errcode, String errmsg) {
            mSendEmsCodePending = false;
            ToastManager tm = ToastManager.getInstance();
            tm.showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errno, errcode, errmsg));
            closeSendSmsCodeDialog();
        }

        @Override
        public void onSuccess(RpcResponseInfo response) {
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();

            ToastManager tm = ToastManager.getInstance();
            tm.showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_ems_send_success));

            mView.showSendSmsCountDown120s();
        }
    };


    /**
     * Both captcha outcomes clear mCaptchaPending before handling, so the refresh callback shown
     * with a new image can fetch again.
     */
    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            mCaptchaPending = false;
            handleCaptchaSuccess(data);
        }

        @Override
        public void onCaptchaError(int errcode) {
            mCaptchaPending = false;
            handleCaptchaError(errcode);
        }
    };

    /**
     * Timeout for the saving dialog; clearing the flag lets a later tap start a new reset while
     * the earlier request may still answer.
     */
    private final AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mResetPwdPending = false;
        }
    };

    /**
     * Listener for the reset RPC; it clears the flag and closes the saving dialog before handing
     * off, so the success path starts with no dialog showing.
     */
    private final IQucRpcListener mFindPwdListener = new IQucRpcListener() {
        @Override
        public void onRpcSuccess(RpcResponseInfo responseInfo) {
            mResetPwdPending = false;
            closeLoadingDialog();
            handleSavePwdSuccess(responseInfo);
        }

        @Override
        public void onRpcError(int errno, int errcode, String errmsg, RpcResponseInfo responseInfo) {
            mResetPwdPending = false;
            closeLoadingDialog();
            handleSavePwdError(errno, errcode, errmsg);
        }
    };

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendEmsCodeDialog);
    }

    /**
     * Each call builds a new Captcha that reports to mCaptchaListener; the flag is set before the
     * request so re-entry is refused.
     */
    private final void doCommandCaptcha() {
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        final Captcha cap = new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener);
        cap.getCaptcha();
    }


    // 发送邮箱验证码
    private void doCommandSendSmsCode() {
        // 隐藏键盘
        KeyboardUtil.hideSoftInput(mActivity);

        // Tested after hiding the keyboard, so a tap while a send is pending still hides the
        // keyboard.
        if (mSendEmsCodePending) {
            return;
        }
        // 检查邮箱的合法性
        String account = mView.getEmail();// 邮箱号码

        // An invalid email returns before the flag is set, so nothing needs resetting.
        if (!AccountCheckUtil.isEmailValid(mActivity, account)) { // 邮箱格式不规范
            return;
        }

        // Set before the dialog and the request so that a second tap in between is refused.
        mSendEmsCodePending = true;
        //显示loading
        mSendEmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity
                , 5
                , mSendEmsCodeTimeOutListener);

        // Built once on first use and reused for every later send; the method name, condition and
        // listener are fixed in the builder.
        if (mSendEmsCode == null) {
            mSendEmsCode = new SendEmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .method("CommonAccount.sendCodeByEmail")
                    .condition("1")
                    .listener(mListener)
                    .build();
        }
        mSendEmsCode.send(account);

    }


    private final void doSavePwd() {

        // 隐藏输入法键盘
        KeyboardUtil.hideSoftInput(mActivity);

        // Hiding the keyboard runs first, even when there is no view.
        if (mView == null) {
            return;
        }
        if (mResetPwdPending) {
            return;
        }

        mEmail = mView.getEmail();
        mEmsCode = mView.getEmailSmsCode();


        // 1. 检查邮箱
        if (!AccountCheckUtil.isEmailValid(mActivity, mEmail)) { // 邮箱不合法
            return;
        }

        // 2. 检查验证码的合法性
        String captcha = "";
        // The captcha is read and checked only when the view shows it and an image has loaded. If
        // it is visible but mCaptcha is still null, the captcha stays empty and no check runs.
        if (mView.isCaptchaVisiable()) { // 需要显示验证码
            if (mCaptcha != null ) { // 验证码已加载
                captcha = mView.getCaptcha();
            }

            if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) { // 验证码格式不正确
                return;
            }

        }

        // Runs whether or not the captcha branch was taken.
        if (!CaptchaCheckUtil.isEmailCodeValidate(mActivity, mEmsCode)) { // 邮箱验证码格式不正确
            return;
        }

        // 3. 检查密码
        final String newpwd = mView.getNewPassword();
        if (!PasswordCheckUtil.isPasswordValid(mActivity, newpwd)) { // 密码格式认证失败
            return;
        }

        // 校验完成之后，修改密码前先确认一下密码强度。
        mResetPwdPending = true;
        //显示等待对话框
        mSavingPwdDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity
                , 5
                , mDialogTimeoutListener);
        // On success the dialog stays open and the flag stays set, because findPwdRequest's
        // listener clears both. On error they are cleared here before the toast.
        final CheckPwd check = new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {
            @Override
            public void onSuccess() {
                // findPwdRequest fills the request from the mEmail and mEmsCode fields captured
                // above.
                findPwdRequest(newpwd, mEmsCode);
            }

            @Override
            public void onError(int errno, int errcode, String errmsg) {
                mResetPwdPending = false;
                closeLoadingDialog();
                ToastManager tm = ToastManager.getInstance();
                tm.showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errno, errcode, errmsg));
            }
        });
        check.check(mEmail, newpwd);
    }

    public final void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSavingPwdDialog);
    }


    /**
     * Makes a new QucRpc on each call; the anonymous HashMap reads mEmail, mEmsCode and the
     * onCreate defaults at the moment it is built.
     */
    private void findPwdRequest(final String newpwd, final String emsCode) {
        QucRpc request = new QucRpc(mActivity,
                ClientAuthKey.getInstance(),
                mFindPwdListener);
        request.request("CommonAccount.findAccountPwd",
                new HashMap<String, String>() {
                    {
                        put("account", mEmail);
                        put("emailcode", mEmsCode);
                        put("findWay", "8");
                        // The password goes through MD5Util.getMD5code instead of being sent as
                        // typed.
                        put("newpwd", MD5Util.getMD5code(newpwd));
                        put("autoLogin", mAutoLogin);
                        put("head_type", mHeadType);
                        put("fields", mUserInfoFields);
                }
        },
        null,
        null,
        null,
        mResDataKey);
    }

    /**
     * Holds the jump_to and title entries of an errdetail object. With a null object both stay
     * null; a missing key gives an empty string, since org.json's optString returns one.
     */
    class ErrorDetail {
        private String jumpTo;
        private String title;

        public void from(JSONObject jo) {
            if (jo == null) {
                return;
            }
            jumpTo = jo.optString("jump_to");
            title = jo.optString("title");
        }
    }

    /**
     * After the base parse it always makes a fresh ErrorDetail, so mErrorDetail is set even when
     * errdetail is absent; in that case ErrorDetail.from gets null and its fields stay null.
     */
    class CheckAccountResponseInfo extends RpcResponseInfo {
        ErrorDetail mErrorDetail;

        @Override
        public void from(JSONObject jo) {
            super.from(jo);
            mErrorDetail = new ErrorDetail();
            mErrorDetail.from(jo.optJSONObject("errdetail"));
        }

    }

    /**
     * mCaptcha is stored before decoding. If the bytes do not decode, decodeByteArray returns null
     * and setDensity throws; the catch resets mCaptcha to null and shows the captcha error toast,
     * so doSavePwd skips the captcha check.
     */
    private final void handleCaptchaSuccess(CaptchaData data) {
        mCaptcha = data;
        byte[] captchaBytes = data.bytes;
        try {
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(captchaBytes, 0, captchaBytes.length, opt);
            bitmap.setDensity(240);
            // The callback passed with the image refetches through doCommandCaptcha, which the
            // pending flag guards.
            mView.showCaptcha(bitmap, new UserActionCallback() {
                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });

        } catch (Throwable ex) {
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    }


    /**
     * 处理重置密码数据
     *
     * @param account
     * @param responseInfo
     */
    private final UserTokenInfo handleFindPwdResult(String account, final RpcResponseInfo responseInfo) {
        // With no JSON the screen goes back and null is returned; onSuccess ignores null, so
        // nothing more happens.
        JSONObject jo = responseInfo.getJsonObject();
        if (jo == null) {
            // 服务器返回格式错误
            mActivity.backView();
            return null;
        }

        // Parses the original reply under the user key, adds the reply's cookies, and builds the
        // token with the account passed through MobileMaskUtil.mask.
        UserJsonInfo json = new UserJsonInfo("user");
        json.from(responseInfo.getOriginalData());
        json.updateUserCookie(responseInfo.getCookies());
        return json.toUserTokenInfo(MobileMaskUtil.mask(account));
    }

    private final void handleSavePwdError(int errno, int errcode, String errmsg) {
        final ToastManager tm = ToastManager.getInstance();
        tm.showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errno, errcode, errmsg));
    }

    private final void handleSavePwdSuccess(RpcResponseInfo responseInfo) {
        final UserTokenInfo info = handleFindPwdResult(mEmail, responseInfo);
        onSuccess(info);
    }

    /**
     * Passes a fixed errno and an empty message along with the captcha error code to
     * ErrorMessageManager.
     */
    private final void handleCaptchaError(int errcode) {
        final ToastManager tm = ToastManager.getInstance();
        tm.showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, 10002, errcode, ""));
    }

    private final void handleSendSmsCodeError(int errno, int errcode, String errmsg) {
        String showMsg = null;
        // For error codes 1660 and 1105 a local string replaces the server message; any other code
        // keeps errmsg.
        if (errcode == 1660 || errcode == 1105) { // 手机号码不合法
            showMsg = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_valid_phone);
        } else {
            showMsg = errmsg;
        }

        final ToastManager tm = ToastManager.getInstance();
        tm.showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errno, errcode, showMsg));
    }

    /**
     * A null token, as handleFindPwdResult returns for an unreadable reply, stops here without
     * calling either success handler.
     */
    private void onSuccess(UserTokenInfo info) {
        if (info == null) {
            return;
        }
        IAccountListener l = mAccountListener;
        if (l != null && l.handleLoginSuccess(mActivity, info)) { // 回调方法自行处理
            return;
        }
        // 其它默认处理
        mActivity.handleLoginSuccess(info);

    }

    private void startSmsCountDownAndFill() {
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login

        // mInboxContentObserver = SmsObserverUtil.getSmsContent(mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() { // UNJOINED: sms-login

            // @Override // UNJOINED: sms-login
            // public void fillSmsCode(String code) { // UNJOINED: sms-login
            // } // UNJOINED: sms-login
        // }); // UNJOINED: sms-login
        mView.showSendSmsCountDown120s();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 17, a country is read from the data extra only when the result is OK
        // and mSupportOversea is true; its pattern replaces mCountryPattern.
        if (requestCode == REQUEST_FIND_PWD && resultCode == 1) {

        } else if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK && mSupportOversea) {
                mCountry = data.getParcelableExtra("data");
                mCountryPattern = mCountry.getPattern();
            }
        }
    }


    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        mArgsBundle = args;

        // A stored value of another type fails the cast; the catch leaves the listener null, so
        // success falls through to the activity.
        try {
            mAccountListener = (IAccountListener) args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
        mDefaultAccounts = args.getString(KEY_DEFAULT_PHONE_NUMBER);

        // An empty or missing size falls back to s; the value is sent as head_type.
        mHeadType = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        mUserInfoFields = args.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

    }


    @Override
    public void onDestroy() {
        // Closes all three dialogs, whether or not they were ever created or shown, before the
        // base teardown.
        CloseDialogUtil.closeDialogsOnDestroy(mSendEmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mSavingPwdDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mRefreshUserInfoDialog);

        // 重置发送短信获取验证码的按钮状态
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // SmsObserverUtil.clearCountDownTimer(); // UNJOINED: sms-login

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both callbacks are set again on every resume, each time replacing the previous ones.
        mView.setSendEmailSmsListener(new UserActionCallback() {

            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });

        mView.setResetPasswordListener(new UserActionCallback() {

            @Override
            public void call() {
                doSavePwd();
            }
        });

    }


}
