/*
 * Runs a password-recovery screen through two chained flows, both started by callbacks the view
 * gets in onResume. Sending an SMS code first checks the account by RPC, then sends the code, and
 * asks for a captcha when the server reports one is needed or the send fails for a non-network
 * reason. Saving first checks the new password, then posts the reset request, and treats a
 * successful reply as a login. Pending flags stop double taps, mCaptcha being non-null decides
 * whether captcha input must be valid, and mVt with mOldMobile lets a resend to the same number
 * reuse the server token.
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
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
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
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
// import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver; // UNJOINED: sms-login
// import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.v.IFindPwdView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class FindPwdPresenter extends AbsBasePresenter<IFindPwdView> {
    /**
     * Bundle key read in onCreate into mDefaultAccounts.
     */
    public static final String KEY_DEFAULT_PHONE_NUMBER = "default_phone_number";
    private static final String TAG = "FindPwdPresenter";
    private final int REQUEST_FIND_PWD = 241;
    private AccountCustomDialog mSendSmsCodeDialog;
    private AccountCustomDialog mSavingPwdDialog;
    private AccountCustomDialog mRefreshUserInfoDialog;
    /**
     * Set just before the account check starts, and cleared by each SMS result callback, by a
     * check-account error and by the dialog timeout; while it is true, further send taps return at
     * once.
     */
    private boolean mSendSmsCodePending = false;
    private SendSmsCode mDownSmsLoginSendSmsCode;
    /**
     * Observes the SMS inbox to fill in the received sms code.
     */
    // private DxInboxContentObserver mInboxContentObserver; // UNJOINED: sms-login
    private CaptchaData mCaptcha = null;
    /**
     * Keeps captcha requests from overlapping; either captcha callback clears it, so a refresh tap
     * during a request is ignored.
     */
    private boolean mCaptchaPending = false;
    /**
     * Sent unchanged as the autoLogin parameter of the reset request.
     */
    private String mAutoLogin = "1";
    private String mHeadType;
    private String mUserInfoFields;
    private String mResDataKey = "user";// 资源返回接口最外层 key

    private Bundle mArgsBundle;

    /**
     * Set only after every input check in doSavePwd passes, and cleared on password-check error,
     * on either reset RPC result, or on dialog timeout.
     */
    private boolean mResetPwdPending = false; // 重置密码中
    // private PhoneLastLoginSaver mPhoneLastLoginSaver; // UNJOINED: sms-login
    private LastLoginCountrySaver mlastLoginCountrySaver;
    /**
     * Token from the last successful SMS send; while it is non-null and the number is unchanged,
     * sendSmsCode resends with it instead of with captcha data.
     */
    private String mVt = null;
    /**
     * Country code plus phone last passed to sendSmsCode; a different value clears mVt.
     */
    private String mOldMobile = "";
    /**
     * Checked against the phone text without its country code; replaced by the pattern of a
     * restored or picked country.
     */
    private String mCountryPattern = "\\s*[0-9]{5,15}";
    private Country mCountry;
    private boolean mSupportOversea;
    /**
     * Captured with mPhone when a reset is submitted, so the request and the success handler use
     * the values present at submit time.
     */
    private String mCountryCode;
    private String mPhone;
    private IAccountListener mAccountListener;
    private String mDefaultAccounts;

    /**
     * Holds the errdetail fields of a check-account reply; with no errdetail object both fields
     * stay null.
     */
    class ErrorDetail {
        private String jumpTo;
        private String title;

        public void from(JSONObject result) {
            if (result != null) {
                jumpTo = result.optString("jump_to");
                title = result.optString("title");
            }
        }
    }

    /**
     * Parser result used by checkPhoneNumber so its error callback can read errdetail after a
     * cast.
     */
    class CheckAccountResponseInfo extends RpcResponseInfo {
        ErrorDetail mErrorDetail;

        @Override
        public void from(JSONObject result) {
            super.from(result);
            mErrorDetail = new ErrorDetail();
            // optJSONObject gives null when errdetail is absent, which ErrorDetail.from ignores.
            mErrorDetail.from(result.optJSONObject("errdetail"));
        }
    }

    /**
     * Only clears the pending flag and dismisses the dialog, so the user can tap send again.
     */
    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    /**
     * Each outcome first clears the pending flag and closes the sending dialog, then shows a
     * toast.
     */
    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeError(final int ret, final int errCode, String errMsg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            // Network failures skip the captcha request; any other error fetches a captcha before
            // retrying.
            if (!ErrorMessageManager.isNetErrorCode(errCode)) {
                doCommandCaptcha();
            }
            String errstr = ErrorMessageManager.getErrorMessage(mActivity, ret, errCode, errMsg);
            ToastManager.getInstance().showToast(mActivity, errstr);
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity,
                        ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            doCommandCaptcha();
        }

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo downSmsResultInfo) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity,
                        ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // Kept for resends to the same number, as sendSmsCode shows.
            mVt = downSmsResultInfo.vt;
            // Dropping the captcha means later sends and saves no longer validate captcha input.
            mCaptcha = null;
            startSmsCountDownAndFill();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                        ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData captchaData) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captchaData);
        }

        @Override
        public void onCaptchaError(int errCode) {
            mCaptchaPending = false;
            handleCaptchaError(errCode);
        }
    };

    /**
     * Dismisses the reset dialog and clears the flag, so the save button works again.
     */
    private final AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mResetPwdPending = false;
        }
    };

    /**
     * Shared by every reset request; both results clear the pending flag and close the dialog
     * before handling the reply.
     */
    private final IQucRpcListener mFindPwdListener = new IQucRpcListener() {

        @Override
        public void onRpcError(
                    final int ret,
                    final int errno,
                    final String errstr,
                    final RpcResponseInfo rpcResponseInfo) {
            mResetPwdPending = false;
            closeLoadingDialog();
            handleSavePwdError(ret, errno, errstr);
        }

        @Override
        public void onRpcSuccess(final RpcResponseInfo rpcResponseInfo) {
            mResetPwdPending = false;
            closeLoadingDialog();
            handleSavePwdSuccess(rpcResponseInfo);
        }
    };

    /**
     * Reads launch arguments once; a missing or wrongly typed listener in the bundle is caught and
     * leaves mAccountListener null.
     */
    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mArgsBundle = args;
        try {
            mAccountListener = (IAccountListener) args
                        .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        mDefaultAccounts = args.getString(KEY_DEFAULT_PHONE_NUMBER);

        mHeadType = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            // Default head-icon size when none is given.
            mHeadType = "s";
        }

        mUserInfoFields = args.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            // Default user fields requested when the caller sets none.
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        // mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity); // UNJOINED: sms-login
        mlastLoginCountrySaver = new LastLoginCountrySaver(mActivity);
        final Bundle bundle = args;
        mSupportOversea = bundle.getBoolean("support_oversea_type", false);
        // The country selector shows only when support_oversea_type is true; it defaults to false.
        mView.showCountrySelectView(mSupportOversea);

        // A saved last country restores the country display and supplies the phone pattern.
        if (!TextUtils.isEmpty(mlastLoginCountrySaver.getData())) {
            // Built around the saved value and given the same pattern string as the default.
            mCountry = new Country("", mlastLoginCountrySaver.getData(), "\\s*[0-9]{5,15}", "");
            mView.updateSelectedCountryInfo(mCountry.getCountryCode(), mCountry.getCountryName());
            mCountryPattern = mCountry.getPattern();
        }
    }

    /**
     * Closes all three dialogs before the base class tears down.
     */
    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mSavingPwdDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mRefreshUserInfoDialog);
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // SmsObserverUtil.clearCountDownTimer(); // UNJOINED: sms-login
        super.onDestroy();
    }

    /**
     * The four view callbacks are set again on each resume, each one calling a method of this
     * presenter.
     */
    @Override
    public void onResume() {
        super.onResume();

        mView.setSendSmsListener(new UserActionCallback() {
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
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                // Request code 17 is the one onActivityResult checks for a picked country.
                showView("qihoo_account_select_country", null, 17);
            }
        });
        mView.setOtherWaysAction(new UserActionCallback() {
            @Override
            public void call() {
                toOtherWaysPage();
            }
        });

    }

    /**
     * 立即发送验证码按钮onClick事件
     */
    private void doCommandSendSmsCode() {
        // Keyboard is hidden before any check, so it closes even when the tap is ignored.
        KeyboardUtil.hideSoftInput(mActivity);

        if (mSendSmsCodePending == true) {
            return;
        }

        String tmpPhone = mView.getPhoneNumber();
        // Validation runs on the phone text without the country code; the check shows its own
        // message, so this method only returns.
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, tmpPhone, mCountryPattern)) {
            return;
        }

        String captcha = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }

        // Captcha text is validated only while a captcha is held.
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }
        mSendSmsCodePending = true;
        // The flag and dialog are set only after all checks pass, so a rejected tap leaves neither
        // set.
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                    5, mSendSmsCodeTimeOutListener);
        // The country code is prefixed here; for example "+86" and "123456789" give "+86123456789"
        // for both the account check and the SMS send.
        checkPhoneNumber(mView.getCountryCode() + tmpPhone);
    }

    /**
     * Checks the account before any SMS is sent; on success the pending flag and dialog stay set
     * until mListener reports the send result.
     */
    private final void checkPhoneNumber(final String tmpPhone) {
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcError(int ret, int errno, String errstr, RpcResponseInfo rpcResponseInfo) {
                mSendSmsCodePending = false;
                closeSendSmsCodeDialog();
                // Error 1040503 opens a web view with the errdetail title and jump_to link instead
                // of showing a toast.
                if (errno == 1040503) {
                    CheckAccountResponseInfo rpcInfo = (CheckAccountResponseInfo) rpcResponseInfo;
                    // These keys are written into the shared launch bundle, which toOtherWaysPage
                    // also passes on.
                    mArgsBundle.putString("title", rpcInfo.mErrorDetail.title);
                    mArgsBundle.putString("url", rpcInfo.mErrorDetail.jumpTo);
                    showView("qihoo_account_web_view", mArgsBundle);
                } else {
                    handleSendSmsCodeError(ret, errno, errstr);
                }
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
                sendSmsCode(tmpPhone);
            }
        }).request("UserIntf.checkAccount", new HashMap<String, String>() {
            {
                // Only the account sent to the server is trimmed; sendSmsCode gets the untrimmed
                // string.
                put("account", tmpPhone.trim());
            }
        }, null, null, new QucRpc.RpcParserListener() {
            @Override
            public RpcResponseInfo parser(String rpcString) {
                // A custom parser is given so the error callback receives a
                // CheckAccountResponseInfo with errdetail.
                CheckAccountResponseInfo rpcResponseInfo = new CheckAccountResponseInfo();
                rpcResponseInfo.from(rpcString);
                return rpcResponseInfo;
            }
        });
    }

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    /**
     * Sends with captcha data on a first send or after a number change, and with the stored token
     * otherwise.
     */
    private void sendSmsCode(String phoneNum) {
        String captcha = "";
        String sc = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }
        // The captcha session value sc is attached only when captcha text was typed.
        if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
            sc = mCaptcha.sc;
        }
        // A held captcha with invalid text stops the send here, after the account check has
        // already passed.
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }
        // The sender is built once and reused; scene and condition are both fixed at "1".
        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SendSmsCode.Builder(mActivity).clientAuthKey(ClientAuthKey.getInstance())
                        .smsScene("1")
                        .condition("1").listener(mListener).build();
        }
        // 如果输入框内变换了电话号码的输入，则尝试重发
        if (!phoneNum.equals(mOldMobile)) {
            mVt = null;
            mOldMobile = phoneNum;
        }
        // Example: a first send to "+861" with no token uses the captcha form; success stores vt,
        // so a second send to "+861" uses vt, while a switch to "+862" clears vt and uses the
        // captcha form again.
        if (mVt == null) {
            mDownSmsLoginSendSmsCode.send(phoneNum, sc, captcha);
        } else {
            mDownSmsLoginSendSmsCode.send(phoneNum, mVt);
        }
    }

    /**
     * Errors 1660 and 1105 get a local phone-number message, which then passes through
     * ErrorMessageManager like any other text.
     */
    private final void handleSendSmsCodeError(int ret, int errno, String errstr) {
        String errMsg = errstr;
        if(errno == 1660 || errno == 1105){
            errMsg = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_valid_phone);
        }
        String errstr1 = ErrorMessageManager.getErrorMessage(mActivity, ret, errno, errMsg);
        ToastManager.getInstance().showToast(mActivity, errstr1);
    }

    /**
     * Requests a new captcha picture
     */
    private final void doCommandCaptcha() {
        if (mCaptchaPending) {
            return;
        }
        // Set before the request starts, so a second call made before the reply returns early.
        mCaptchaPending = true;

        new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener).getCaptcha();
    }

    private final void handleCaptchaSuccess(final CaptchaData captchaData) {
        // Stored before decoding and cleared again if the image cannot be shown.
        mCaptcha = captchaData;
        // The picture arrives as encoded image bytes that are decoded here.
        byte[] captchaBytes = captchaData.bytes;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decoded at full size with 32-bit pixels.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            // decodeByteArray returns null for bad data. The resulting exception from setDensity
            // is handled by the catch below.
            Bitmap bmp = BitmapFactory.decodeByteArray(captchaBytes, 0, captchaBytes.length, opts);
            // A fixed density of 240 is set on the picture before display.
            bmp.setDensity(240);
            // The refresh callback goes back through doCommandCaptcha, so repeated taps during a
            // request do nothing.
            mView.showCaptcha(bmp, new UserActionCallback() {
                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable t) {
            // Clearing mCaptcha stops later sends and saves from asking for captcha text that
            // cannot be shown.
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    }

    /**
     * Passes the fixed ret value 10002 with the mode as the error code and an empty fallback text.
     */
    private final void handleCaptchaError(int occurredMode) {
        String errorString = ErrorMessageManager.getErrorMessage(mActivity,
                    10002, occurredMode, "");
        ToastManager.getInstance().showToast(mActivity, errorString);
    }

    /**
     * Closes only the reset dialog; the sending dialog has its own close method.
     */
    public final void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSavingPwdDialog);
    }

    /**
     * Checks run in order: view present, not already pending, phone, captcha, SMS code, password,
     * and the first failure returns with no request made.
     */
    private final void doSavePwd() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        if (mResetPwdPending == true) {
            return;
        }
        // Stored in fields because the asynchronous request and success handler need them after
        // this method returns.
        mCountryCode = mView.getCountryCode();
        mPhone = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mPhone, mCountryPattern)) {
            return;
        }

        // Captcha input is checked only when the view shows the captcha and one is held.
        if (mView.isCaptchaVisiable()) {
            String captcha = "";
            if (mCaptcha != null) {
                captcha = mView.getCaptcha();
            }
            if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                return;
            }
        }

        final String smsCaptcha = mView.getSmsCode();
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCaptcha)) {
            return;
        }

        final String newPwd = mView.getNewPassword();
        if (!PasswordCheckUtil.isPasswordValid(mActivity, newPwd)) {
            return;
        }

        // The flag stays true across both requests until mFindPwdListener or a check error clears
        // it.
        mResetPwdPending = true;

        mSavingPwdDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                    5, mDialogTimeoutListener);
        CheckPwd checkPwd = new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {

            @Override
            public void onSuccess() {
                // 执行找回密码操作
                findPwdRequest(newPwd, smsCaptcha);
            }

            @Override
            public void onError(int occurredType, int errCode, String errMessage) {
                mResetPwdPending = false;
                closeLoadingDialog();
                String showErrMsg = ErrorMessageManager.getErrorMessage(mActivity, occurredType, errCode, errMessage);
                ToastManager.getInstance().showToast(mActivity, showErrMsg);
            }
        });
        // The password is checked for the phone without country code; only success goes on to the
        // reset request.
        checkPwd.check(mPhone, newPwd); // 先检查密码
    }

    /**
     * HTTP request for finding password
     */
    private void findPwdRequest(final String newPwd, final String smsCaptcha) {
        new QucRpc(mActivity, ClientAuthKey.getInstance(), mFindPwdListener).request(
                    "CommonAccount.findAccountPwd", new HashMap<String, String>() {
                        {
                            put("account", mCountryCode + mPhone);
                            put("smscode", smsCaptcha);
                            // Only the MD5 hex of the password leaves the device.
                            put("newpwd", MD5Util.getMD5code(newPwd));
                            put("autoLogin", mAutoLogin);
                            put("head_type", mHeadType);
                            put("fields", mUserInfoFields);
                        }
                    }, null, null, null, mResDataKey);
    }

    /**
     * The server's error text is passed through ErrorMessageManager before it is shown.
     */
    private final void handleSavePwdError(int ret, int errno, String errstr) {
        String errstr1 = ErrorMessageManager.getErrorMessage(mActivity, ret, errno, errstr);
        ToastManager.getInstance().showToast(mActivity, errstr1);
    }

    /**
     * Builds the user token from the reply and hands it to onSuccess; a null token ends there.
     */
    private final void handleSavePwdSuccess(final RpcResponseInfo rpcResponseInfo) {
        // 执行找回密码成功操作
        onSuccess(handleFindPwdResult(mCountryCode + mPhone, rpcResponseInfo));
    }

    /**
     * 处理success回调
     */
    private void onSuccess(UserTokenInfo userTokenInfo) {
        if (userTokenInfo == null) {
            return;
        }

        LastLoginPlatformSaver lastLoginPlatformSaver;
        String mDataStr;
        // The platform tag depends on the country code in the view at this moment, not on
        // mCountryCode: "+86" saves "default_360", any other code saves "PhonePwd".
        if (mView.getCountryCode().equals("+86")) {
            lastLoginPlatformSaver = new LastLoginPlatformSaver(mActivity);
            mDataStr = "default_360";
        } else {
            lastLoginPlatformSaver = new LastLoginPlatformSaver(mActivity);
            mDataStr = "PhonePwd";
        }
        lastLoginPlatformSaver.saveData(mDataStr);
        
        // if(mPhoneLastLoginSaver != null){ // UNJOINED: sms-login
            // // The phone is re-read from the view here, and mCountry is null if no country was ever // UNJOINED: sms-login
            // // restored or picked. // UNJOINED: sms-login
            // mPhoneLastLoginSaver.saveData(new SavedMobileModel(mView.getPhoneNumber(),mCountry)); // UNJOINED: sms-login
        // } // UNJOINED: sms-login
        // The external listener is asked first. The activity handles the login only when there is
        // no listener or it returns false.
        if (mAccountListener == null || !mAccountListener.handleLoginSuccess(mActivity, userTokenInfo)) {
            mActivity.handleLoginSuccess(userTokenInfo);
        }
    }

    /**
     * A reply with no JSON object sends the user back one view and returns null, which onSuccess
     * ignores.
     */
    private final UserTokenInfo handleFindPwdResult(final String phoneNum, final RpcResponseInfo rpcResponseInfo) {

        if (rpcResponseInfo.getJsonObject() == null) {
            mActivity.backView();
            return null;
        }

        // User data is read from the "user" object of the raw reply.
        final UserJsonInfo userInfo = new UserJsonInfo("user");

        userInfo.from(rpcResponseInfo.getOriginalData());

        // 设置cookie
        userInfo.updateUserCookie(rpcResponseInfo.getCookies());

        // Only the masked form of the account goes into the token.
        final String maskedPhone = MobileMaskUtil.mask(phoneNum);
        return userInfo.toUserTokenInfo(maskedPhone);
    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed country pick with request code 17 is handled; without oversea support
        // the result is ignored.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            // 选择国家完成
            if (mSupportOversea) {
                Country oCountry = (Country) data.getParcelableExtra("data");
                mCountry = oCountry;
                mView.updateSelectedCountryInfo(oCountry.getCountryCode(), oCountry.getCountryName());
                // Later phone checks use the picked country's pattern.
                mCountryPattern = oCountry.getPattern();
            }
        }
    }

    /**
     * Registers the SMS inbox observer and starts the send countdown
     */
    private void startSmsCountDownAndFill() {
        // Any earlier observer is removed first, so repeated sends do not stack inbox observers.
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // mInboxContentObserver = SmsObserverUtil.getSmsContent(mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() { // UNJOINED: sms-login
            // @Override // UNJOINED: sms-login
            // public void fillSmsCode(String smsCode) { // UNJOINED: sms-login
                // // The code can arrive after the view is gone, so the view is checked before // UNJOINED: sms-login
                // // filling. // UNJOINED: sms-login
                // if (mView != null) { // UNJOINED: sms-login
                    // mView.fillSmsCodeET(smsCode); // UNJOINED: sms-login
                // } // UNJOINED: sms-login
            // } // UNJOINED: sms-login
        // }); // UNJOINED: sms-login
        mView.showSendSmsCountDown120s();
    }
    
    /**
     * Passes the launch bundle on, including any title and url that checkPhoneNumber put into it.
     */
    private void toOtherWaysPage() {
        showView("qihoo_account_find_pwd_other", mArgsBundle);
    }
    
}
