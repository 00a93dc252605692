/*
 * Drives a screen where a user who signed in through a third-party platform either binds an email
 * to the account or skips that step. initView connects three view callbacks. One sends an email
 * verification code. The other two submit the oauth login request, with skip_fill "0" (email plus
 * code) or "1" (skip). When mIsShowPwdLayout is set, an email submission first passes a password
 * check. A login response without an access token becomes a user record handed to a
 * LoginResultInterceptor, and pending flags cleared by callbacks and dialog timeouts block
 * duplicate requests.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.SendEmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoEmailView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoEmailPresenter extends
        BaseLoginPresenter<ICompleteUserInfoEmailView> {

    /**
     * These four Bundle keys are written by generateArgs and read back in onCreate, so both sides
     * must use the same strings.
     */
    private static final String KEY_ACCESS_TOKEN = "_quc_subpage_access_token";
    private static final String KEY_OPEN_ID = "_quc_subpage_open_id";
    private static final String KEY_PLATFORM_NAME = "_quc_subpage_platform_name";
    private static final String KEY_MUST_SET_INFO = "_quc_subpage_must_set_info";

    /**
     * Starts as the default country in onCreate and is replaced only by a result for request code
     * 17 when oversea support is on.
     */
    private Country mCountry;
    private AccountCustomDialog mSendAgainDialog;
    /**
     * Guards doCommandSendAgain against a second send; it is set before the request and cleared by
     * closeSendDialog or by the dialog timeout.
     */
    private boolean mSendAgainPending;
    /**
     * Holds the vt value from the last successful code result in onSmsCodeSuccess.
     */
    private String mVt;
    /**
     * While non-null, a captcha is outstanding and doCommandSendAgain requires the user's captcha
     * input to pass validation.
     */
    private CaptchaData mCaptcha;
    private boolean mCaptchaPending;
    private AccountCustomDialog mSetUserInfoDialog;
    /**
     * Set by showSetUserInfoDialog and cleared on success, error or timeout, so only one login
     * submission runs at a time.
     */
    private boolean mSetUserInfoPending;

    private String mAccessToken;
    private String mOpenId;
    private String mPlatformName;
    /**
     * Defaults that onCreate restores when the Bundle supplies an empty value.
     */
    private String mHeadType = "s";
    private String mFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String mOldPhoneNumber;
    private String mSetUserEmail;
    /**
     * Decides whether onActivityResult accepts a selected country.
     */
    private String mSkipFill;
    private boolean mSupportOversea;

    /**
     * 账号已存在。
     */
    private final int ERROR_ACCOUNT_EXIST = 1037;

    /**
     * 是否正在检查账号。
     */
    private boolean mCheckPwdPending = false;
    /**
     * 标记是否显示密码输入框，默认不显示。
     */
    private boolean mIsShowPwdLayout = false;
    /**
     * 判断邮箱账号是否存在。
     */
    private void doCheckPwd() {
        // Re-entry guard; both RPC callbacks clear the flag, so a new check can start only after
        // the previous one answers.
        if (mCheckPwdPending) {
            return;
        }

        if (mView == null) {
            return;
        }

        String email = mView.getEmail();
        // An invalid email returns before the flag is set, so the check can be retried at once.
        if (!AccountCheckUtil.isEmailValid(mActivity, email)) {
            return;
        }

        mCheckPwdPending = true;

        //Send Request.
        QucRpc mRpc = new QucRpc(mActivity, ClientAuthKey.getInstance(),
                new IQucRpcListener() {

                    @Override
                    public void onRpcSuccess(RpcResponseInfo data) {
                        mCheckPwdPending = false;

                        // errno 0 turns the flag on, which makes the next email submission in
                        // doSetUserInfo run CheckPwd before the login request.
                        if (data.errno == 0) {
                            mIsShowPwdLayout = true;
                        } else {
                            mIsShowPwdLayout = false;
                        }
                    }

                    @Override
                    public void onRpcError(int errType, int errCode,
                                           String errMsg, RpcResponseInfo errData) {
                        mCheckPwdPending = false;
                        // Only ERROR_ACCOUNT_EXIST resets the flag; any other error leaves its
                        // previous value unchanged.
                        if (errCode == ERROR_ACCOUNT_EXIST) {
                            // 账号已存在
                            mIsShowPwdLayout = false;
                        }
                    }
                });

        // Double-brace initialisation creates an anonymous HashMap subclass holding the single
        // entry type "2".
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("type", "2");
            }
        };

        // The response is requested as a raw string, so no custom parser is passed.
        mRpc.request("CommonAccount.checkAccountExist", params,
                null, null, CoreConstant.ResponseDataType.RESPONSE_STRING);
    }

    /**
     * On timeout the dialog is dismissed and the pending flag cleared, so the user can ask for
     * another code without waiting for the server.
     */
    private final AccountCustomDialog.ITimeoutListener
            mSendAgainDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mSendAgainPending = false;
        }
    };

    private final AccountCustomDialog.ITimeoutListener
            mSetUserInfoTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mSetUserInfoPending = false;
        }
    };

    /**
     * Receives the CommonAccount.oauthLoginNew result; errors close the loading dialog and go to
     * the base presenter's login error handling with null and 0 as extra arguments.
     */
    private final IQucRpcListener mSetUserInfoListener = new IQucRpcListener() {
        @Override
        public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo errorData) {
            closeSetUserInfoDialog();
            handleLoginError(errorType, errorCode, errorMessage, null, 0);
        }

        @Override
        public void onRpcSuccess(RpcResponseInfo data) {
            mSetUserInfoPending = false;
            // The cast holds because the parser in doRealSetUserInfo only ever returns RpcAuthInfo
            // or null.
            RpcAuthInfo rpcAuthInfo = (RpcAuthInfo) data;

            if (TextUtils.isEmpty(rpcAuthInfo.getAccessToken())) {
                UserTokenInfo userInfo = rpcAuthInfo.getUserInfo();
                // 未设置邮箱时，如果没有昵称就显示用户名
                String showName = TextUtils.isEmpty(mSetUserEmail) ? (TextUtils.isEmpty(userInfo.mNickname) ? userInfo.mUsername : userInfo.mNickname) : "";
                userInfo.u = showName;
                userInfo.mLoginEmail =  mSetUserEmail;
                userInfo.mPlatformName = mPlatformName;

                LastLoginPlatformSaver loginPlatformSaver = new LastLoginPlatformSaver(mActivity);
                // Records the platform used, then the completed user record is handed to the
                // interceptor.
                loginPlatformSaver.saveData(mPlatformName);

                // The interceptor is created lazily on the first successful login and reused
                // afterwards.
                if (mLoginResultInterceptor == null) {
                    mLoginResultInterceptor = new LoginResultInterceptor(mActivity, CompleteUserInfoEmailPresenter.this);
                }

                mLoginResultInterceptor.dealLoginResult(userInfo);
            } else {
                // A response carrying an access token does not finish login; it sets the password
                // flag and closes the dialog, so the user's next email submission goes through
                // CheckPwd.
                mIsShowPwdLayout = true;
                closeSetUserInfoDialog();
            }

        }
    };

    /**
     * Created on first need in mSetUserInfoListener.
     */
    private LoginResultInterceptor mLoginResultInterceptor;


    /**
     * Each callback clears mCaptchaPending first, so doCommandDownCaptcha can fetch a fresh
     * captcha even if handling fails.
     */
    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captcha);
        }

        @Override
        public void onCaptchaError(int errorCode) {
            mCaptchaPending = false;
            handleCaptchaError(errorCode);
        }
    };

    /**
     * Handles the email code send started in doCommandSendAgain; both outcomes close the loading
     * dialog before any toast.
     */
    private final ICommonListener mListener = new ICommonListener() {

        @Override
        public void onError(int type, int error, String detail) {
            closeSendDialog();

            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity,
                            type, error, detail));
        }

        @Override
        public void onSuccess(RpcResponseInfo code) {
            closeSendDialog();

            ToastManager.getInstance().showToast(
                    mActivity,
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_toast_ems_send_success));

            // The toast only needs the activity, so it is shown even when the view is already
            // detached; only the countdown needs mView.
            if(mView == null){
                return;
            }
            mView.showSmsCountdown();
        }
    };

    private final ISendSmsCodeListener mSendSmsCodeListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo result) {
            closeSendDialog();

            ToastManager.getInstance().showToast(
                    mActivity,
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_toast_sms_send_success));

            // Clearing mCaptcha means the next send no longer asks for captcha input.
            mVt = result.vt;
            mCaptcha = null;
            if (mView == null) {
                return;
            }
            mView.showSmsCountdown();
        }

        @Override
        public void onSmsCodeError(int errorType, int error, String detail) {
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity,
                            errorType, error, detail));
        }

        // The server wants a captcha, so a new one is fetched; doCommandDownCaptcha ignores the
        // call if one is already loading.
        @Override
        public void onSmsCodeNeedCaptcha() {
            closeSendDialog();
            doCommandDownCaptcha();
        }

        // A wrong captcha also triggers a fresh captcha, plus an error toast.
        @Override
        public void onSmsCodeWrongCaptcha() {
            closeSendDialog();
            doCommandDownCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(
                            mActivity,
                            R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * The message is looked up with the fixed error type 10002, the captcha error code and an
     * empty detail.
     */
    private void handleCaptchaError(int error) {
        ToastManager.getInstance()
                .showToast(
                        mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity,
                                10002,
                                error, ""));
    }

    /**
     * mCaptcha is set before decoding and cleared again if the image fails to decode.
     */
    private void handleCaptchaSuccess(CaptchaData captcha) {
        mCaptcha = captcha;
        byte[] bytes = captcha.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // decodeByteArray returns null for undecodable data, so setDensity then throws a
            // NullPointerException; the catch clears mCaptcha and shows the captcha error toast.
            Bitmap ret = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            ret.setDensity(240);
        } catch (Throwable t) {
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    }

    /**
     * Builds the Bundle that onCreate later reads; platformName is copied to the login request and
     * to LastLoginPlatformSaver.
     */
    public static Bundle generateArgs(String accessToken, String openId, boolean mustSetInfo, String platformName) {
        Bundle args = new Bundle();
        args.putString(KEY_ACCESS_TOKEN, accessToken) ;
        args.putString(KEY_OPEN_ID, openId);
        args.putString(KEY_PLATFORM_NAME, platformName);
        args.putBoolean(KEY_MUST_SET_INFO, mustSetInfo);
        return args;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 17 is handled, and the "data" extra is read only for RESULT_OK with
        // oversea support enabled in onCreate.
        switch (requestCode) {
            case 17:
                if (resultCode == Activity.RESULT_OK
                        && mSupportOversea) {
                    mCountry = data.getParcelableExtra("data");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // initView runs before the Bundle is read and needs mView attached; the Bundle itself must
        // be non-null, as every value comes from it.
        mCountry = CountrySelectUtil.getDefaultCountry(mActivity);
        initView();

        mAccessToken = bundle.getString(KEY_ACCESS_TOKEN);
        mOpenId = bundle.getString(KEY_OPEN_ID);
        mPlatformName = bundle.getString(KEY_PLATFORM_NAME);
        // A missing or empty icon size falls back to "s".
        mHeadType = bundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        // Priority is oauth_user_info_fields, then user_info_fields, then the built-in field list.
        mFields = bundle.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(mFields)) {
            mFields = bundle.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(mFields)) {
            mFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        mSkipFill = bundle.getString("socialize_login_set_userinfo");
        // Example: mSkipFill "1" and KEY_IS_SHOW_JUMP absent (default true) gives true; mSkipFill
        // "2" or an explicit false gives false.
        boolean isShowJump = "2".equals(mSkipFill) ||
                !bundle.getBoolean(CompleteUserInfoEnterPresenter.KEY_IS_SHOW_JUMP, true) ? false : true;

        // A must-set-info flag overrides everything and hides the jump button.
        isShowJump = bundle.getBoolean(KEY_MUST_SET_INFO, false) ? false : isShowJump;

        mView.setJumpBtnVisibility(isShowJump ? View.VISIBLE : View.GONE);

        mSupportOversea = bundle.getBoolean("support_oversea_type", false);
    }

    /**
     * The jump button submits with skip_fill "1" and no email; the complete button submits with
     * "0" after validating email and code.
     */
    private void initView() {
        mView.setJumpClickListener(new UserActionCallback() {
            @Override
            public void call() {
                doSetUserInfo("1");
            }
        });
        mView.setSendSmsCodeListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendAgain();
            }
        });

        mView.setCompleteUserInfoListener(new UserActionCallback() {
            @Override
            public void call() {
                doSetUserInfo("0");
            }
        });
    }

    /**
     * Clears the pending flag before closing the dialog, so every send callback path leaves the
     * send button usable again.
     */
    private final void closeSendDialog() {
        mSendAgainPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendAgainDialog);
    }

    /**
     * Prevents parallel captcha downloads; mCaptchaListener clears the flag on both success and
     * error.
     */
    private final void doCommandDownCaptcha() {
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        // 获取验证码内容
        new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener).getCaptcha();
    }

    private void doCommandSendAgain() {
        // The keyboard is hidden even when the method then returns early.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }

        if (mSendAgainPending) {
            return;
        }

        String email = mView.getEmail();

        if (!AccountCheckUtil.isEmailValid(mActivity, email)) {
            return;
        }

        // Captcha values are read only while a captcha is outstanding; otherwise both stay empty.
        String capTest = "";
        String sc = "";
        if (mCaptcha != null) {
            capTest = mView.getCaptcha();
            sc = mCaptcha.sc;
        }
        if (mCaptcha != null) {
            if (!CaptchaCheckUtil.isCaptchaValid(mActivity, capTest)) {
                return;
            }
        }
        if (mCaptcha != null
                && !CaptchaCheckUtil.isCaptchaValid(mActivity, capTest)) {
            return;
        }

        // The pending flag is set before the dialog and request, so a quick second tap returns at
        // the check above.
        mSendAgainPending = true;

        mSendAgainDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                4,
                mSendAgainDialogTimeoutListener);

        // Sends the code to the entered email with condition "2"; results arrive in mListener.
        new SendEmsCode.Builder(mActivity)
                .clientAuthKey(ClientAuthKey.getInstance())
                .method("CommonAccount.sendCodeByEmail")
                .condition("2").listener(mListener).build()
                .send(email);
    }

    /**
     * Public so outside callers can close the login dialog; it also clears mSetUserInfoPending.
     */
    public void closeSetUserInfoDialog() {
        mSetUserInfoPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSetUserInfoDialog);
    }

    private void doSetUserInfo(String skipFill) {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }

        // A submission already in flight blocks a second one until its callback or timeout clears
        // the flag.
        if (mSetUserInfoPending) {
            return;
        }

        // Every request carries the platform credentials and requested fields whatever the skip
        // choice.
        Map<String, String> params = new HashMap<String, String>();

        params.put("platform", mPlatformName);
        params.put("skip_fill", skipFill);
        params.put("access_token", mAccessToken);
        params.put("openid", mOpenId);
        params.put("head_type", mHeadType);
        params.put("fields", mFields);
        // Only a real submission ("0") validates and adds email and code; failing validation
        // returns before the dialog opens, so the pending flag stays false.
        if (skipFill.equals("0")) {
            String email = mView.getEmail();
            if(!AccountCheckUtil.isEmailValid(mActivity, email)){
                return;
            }
            String emailCode = mView.getEmailSmsCode();
            if(!CaptchaCheckUtil.isEmailCodeValidate(mActivity, emailCode)){
                return;
            }
            params.put("email", email);
            params.put("emailcode", emailCode);
        }

        // Opening the dialog sets mSetUserInfoPending before any network call starts.
        showSetUserInfoDialog();

        // The password check runs only when the flag is set and the user is not skipping; on
        // success the same params are submitted unchanged.
        if(mIsShowPwdLayout && skipFill.equals("0")){
            new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {
                @Override
                public void onError(int type, int error, String detail) {
                    // Clears the pending flag and closes the dialog, then shows the password check
                    // error as a toast.
                    mSetUserInfoPending = false;
                    closeSetUserInfoDialog();
                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageManager.getErrorMessage(mActivity,
                                    type, error, detail));
                }

                @Override
                public void onSuccess() {
                    doRealSetUserInfo(params);
                }
            });
        } else {
            doRealSetUserInfo(params);
        }


    }
    /**
     * Sends the prepared params to CommonAccount.oauthLoginNew; results arrive in
     * mSetUserInfoListener.
     */
    private void doRealSetUserInfo(Map<String, String> params){
        QucRpc rpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), mSetUserInfoListener);
        // The email sent with the request, if any, is later copied into the login result as the
        // login email.
        mSetUserEmail = params.get("email");
        // The custom parser returns an RpcAuthInfo when parsing the string succeeds and null
        // otherwise.
        rpc.request("CommonAccount.oauthLoginNew", params, null, null, new QucRpc.RpcParserListener() {
            @Override
            public RpcResponseInfo parser(String dataString) {
                RpcAuthInfo info = new RpcAuthInfo();
                if (info.from(dataString)) {
                    return info;
                }
                return null;
            }
        });
    }

    /**
     * Marks a submission as pending and shows the loading dialog; its timeout listener clears the
     * flag again.
     */
    public void showSetUserInfoDialog() {
        mSetUserInfoPending = true;

        mSetUserInfoDialog = LoadingDialogManager.getInstance()
                .showDoingDialog(mActivity,
                        9,
                        mSetUserInfoTimeoutListener);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both dialogs are closed before the base class tears down, so none outlive the screen.
     */
    @Override
    public void onDestroy() {

        // 释放资源
        CloseDialogUtil.closeDialogsOnDestroy(mSetUserInfoDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mSendAgainDialog);
        super.onDestroy();
    }

}
