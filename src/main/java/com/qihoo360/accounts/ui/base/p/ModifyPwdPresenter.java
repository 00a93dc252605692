/*
 * Runs a password-reset screen in which the user gets an SMS code, types it with a new password,
 * and the account's Q and T values authorize each request. onCreate reads Q, T, qid, the default
 * mobile, the head size and the user fields from the arguments, and onResume wires the view's
 * buttons to this presenter. Sending a code goes from doCommandSendSmsCode to sendSmsCode and then
 * to mListener, which may fetch an image captcha through doCommandCaptcha. Saving runs two chained
 * RPCs, a weak-password check and then findAccountPwd, and turns the reply into token info for the
 * account listener or the activity. Pending flags block duplicate requests, and they are cleared
 * by callbacks or by the loading-dialog timeouts.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRsaManager;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.base.utils.RSAUtil;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.settings.SettingSendSmsCode;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
// import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
// import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;
import com.qihoo360.accounts.ui.base.v.IModifyPwdView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

public class ModifyPwdPresenter extends AbsBasePresenter<IModifyPwdView> {

    private static final String TAG = "FindPwdPresenter";

    /**
     * Argument key for the mobile number that is shown in the view at creation and is used as the
     * account when the user has no bound mobile.
     */
    public static final String KEY_DEFAULT_PHONE_NUMBER = "default_phone_number";

    /**
     * Request code passed to the web page; onActivityResult ignores every other request code.
     */
    private final int REQUEST_MODIFY_PWD = 241;

    private String mDefaultMobile; // 默认手机号码
    private String mQ;
    private String mT;
    private String mQid; // 用户信息

    /**
     * Set while an SMS send is in flight so that repeated taps are ignored; every send callback
     * and the loading-dialog timeout clear it.
     */
    private boolean mSendSmsCodePending = false;
    private SettingSendSmsCode mSendSmsCodeQT;
    private AccountCustomDialog mSendSmsCodeDialog; // 发送短信验证码时的loading对话框
    /**
     * Last image captcha fetched; while it is non-null, sends and saves require valid captcha text
     * and its sc value goes with the SMS request. It is cleared after a successful send or when
     * the image fails to decode.
     */
    private CaptchaData mCaptcha = null;
    private boolean mCaptchaPending = false;
    private String mAutoLogin = "1";
    private String mHeadType; // 头像尺寸
    /**
     * Key under which the reset response carries user data; both the RPC call and the UserJsonInfo
     * parser use it.
     */
    private String mResDataKey = "user";

    private IAccountListener mAccountListener;
    private AccountCustomDialog mSavingPwdDialog; // 保存密码时的loading对话框
    /**
     * Stays true across both the weak-password check and the reset request, and is cleared only by
     * their callbacks or by the dialog timeout.
     */
    private boolean mModifyPwdPending = false;
    private String mUserInfoFields; // 用户信息
    /**
     * Value returned by a successful SMS send; once it is set, later sends take the vt branch of
     * sendSmsCode instead of the image-captcha branch.
     */
    private String mVt = null;

    /** 监听短信 */
    // private DxInboxContentObserver mInboxContentObserver; // UNJOINED: sms-login

    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {
        // Runs when the send-code loading dialog times out with no callback; clearing the flag
        // lets the user tap send again.
        @Override
        public void onTimeout(Dialog dialog) {
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    /**
     * Each SMS outcome first clears the pending flag and closes the loading dialog, so the UI is
     * unlocked whatever the result.
     */
    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeError(int ret, int errno, String errmsg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            // Network errors only show the message; any other error also requests a new image
            // captcha.
            if (!ErrorMessageManager.isNetErrorCode(errno)) {
                doCommandCaptcha();
            }
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, ret, errno, errmsg));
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
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // Keeping vt routes the next resend through the vt branch, and dropping mCaptcha means
            // later sends no longer check captcha text.
            mVt = info.vt;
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

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    /**
     * Both outcomes clear the pending flag before handling, so the refresh callback can request
     * another image.
     */
    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaError(int errno) {
            mCaptchaPending = false;
            handleCaptchaError(errno);
        }

        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captcha);
        }
    };

    private final AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dlg) {
            dlg.dismiss();
            mModifyPwdPending = false;
        }
    };

    /**
     * Callbacks for the final reset RPC issued by modifyPwdRequest; they end the pending state
     * that doSavePwd opened.
     */
    private final IQucRpcListener mModifyPwdListener = new IQucRpcListener() {
        @Override
        public void onRpcError(int ret, int errno, String errmsg, RpcResponseInfo rpcError) {
            mModifyPwdPending = false;
            closeLoadingDialog();
            handleSavePwdError(ret, errno, errmsg);
        }

        @Override
        public void onRpcSuccess(RpcResponseInfo rpcSuccess) {
            mModifyPwdPending = false;
            closeLoadingDialog();
            handleSavePwdSuccess(rpcSuccess);
        }
    };

    public final void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSavingPwdDialog);
    }

    /**
     * Only one captcha fetch runs at a time, so the several error paths that call this cannot
     * stack requests.
     */
    private final void doCommandCaptcha() {
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener).getCaptcha();
    }

    /**
     * Order: hide the keyboard, stop if there is no view or a send is pending, then require valid
     * captcha text when a captcha exists, and only then open the dialog and set the flag.
     */
    private void doCommandSendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);

        if (null == mView) {
            return;
        }

        if (mSendSmsCodePending) {
            return;
        }

        String cap = "";
        if (null != mCaptcha) {
            cap = mView.getCaptcha();
        }

        if (null != mCaptcha && !CaptchaCheckUtil.isCaptchaValid(mActivity, cap)) {
            return;
        }

        mSendSmsCodePending = true;
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                5, mSendSmsCodeTimeOutListener);
        // With no bound mobile the typed number replaces the default, and it becomes both the SMS
        // target and the account sent later in modifyPwdRequest.
        if (!mView.isBindMobile()) {
            mDefaultMobile = mView.getCurrentMobile();
        }
        sendSmsCode();
    }

    /**
     * Each validator that returns false ends the method before the dialog opens or any request
     * starts.
     */
    private final void doSavePwd() {
        KeyboardUtil.hideSoftInput(mActivity);

        if (null == mView) {
            return;
        }

        if (mModifyPwdPending) {
            return;
        }

        String cap = "";
        // Captcha text is checked only when the captcha field is visible and a captcha has been
        // fetched.
        if (mView.isCaptchaVisiable()) {
            if (null != mCaptcha) {
                cap = mView.getCaptcha();
            }
            if (null != mCaptcha && !CaptchaCheckUtil.isCaptchaValid(mActivity, cap)) {
                return;
            }
        }

        final String capatch = mView.getSmsCode();
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, capatch)) {
            return;
        }

        final String password = mView.getNewPassword();
        if (!PasswordCheckUtil.isPasswordValid(mActivity, password)) {
            return;
        }

        mModifyPwdPending = true;
        mSavingPwdDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                5, mDialogTimeoutListener);

        // The public key is loaded first because the weak-password check sends the password
        // RSA-encrypted with it.
        final UserCenterRsaManager rsaManager = new UserCenterRsaManager();
        rsaManager.initPubKey(mActivity);

        // First RPC. On error it ends the flow with a toast and unlocks; on success it keeps the
        // dialog and the pending flag and moves on to modifyPwdRequest.
        QucRpc qucRpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {

            @Override
            public void onRpcError(int ret, int errno, String errmsg, RpcResponseInfo rpcError) {
                mModifyPwdPending = false;
                closeLoadingDialog();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, ret, errno, errmsg));
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo rpcSuccess) {
                modifyPwdRequest(password, capatch);
            }
        });

        // Anonymous HashMap subclasses fill the parameters in instance initializers, and the
        // second map carries Q and T.
        qucRpc.request("CommonAccount.checkWeakPwd", new HashMap<String, String>() {
            {
                put("pwd", RSAUtil.encryptByPublic(password, rsaManager.getRsaPubKey()));
            }
        }, new HashMap<String, String>() {
            {
                put("Q", mQ);
                put("T", mT);
            }
        });
    }

    /**
     * Captcha fetch failures go through the shared error-message lookup with a fixed type and an
     * empty message, so the text depends on errno.
     */
    private final void handleCaptchaError(int errno) {
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity,
                10002, errno, ""));
    }

    private final void handleCaptchaSuccess(CaptchaData captcha) {
        mCaptcha = captcha;
        // Decodes at full size in ARGB_8888 and sets density 240. If decoding returns null,
        // setDensity throws, and the catch clears mCaptcha so later sends skip the captcha check.
        final byte[] buff = captcha.bytes;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length, opts);
            bitmap.setDensity(240);
            mView.showCaptcha(bitmap, new UserActionCallback() {
                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable e) {
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    }

    /**
     * When the response has no JSON object, it closes the view and returns null. Otherwise it
     * parses the raw data, adds the response cookies and builds token info with mDefaultMobile.
     */
    private final UserTokenInfo handleModifyPwdResult(RpcResponseInfo info) {
        if (null == info.getJsonObject()) {
            mActivity.backView();
            return null;
        }

        UserJsonInfo userJsonInfo = new UserJsonInfo(mResDataKey);
        userJsonInfo.from(info.getOriginalData());
        userJsonInfo.updateUserCookie(info.getCookies());

        UserTokenInfo result = userJsonInfo.toUserTokenInfo(mDefaultMobile);

        return result;
    }

    private final void handleSavePwdError(int type, int errno, String errmsg) {
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, type, errno, errmsg));
    }

    private final void handleSavePwdSuccess(RpcResponseInfo info) {
        onSuccess(handleModifyPwdResult(info));
    }

    /**
     * Second RPC: it sends the SMS code and the MD5 of the new password, where the weak check used
     * RSA. account is added only without a bound mobile, taken from mDefaultMobile as set in
     * onCreate or by the last send.
     */
    private void modifyPwdRequest(final String $password, final String $capatch) {
        QucRpc client = new QucRpc(mActivity, ClientAuthKey.getInstance(), mModifyPwdListener);
        client.request("CommonAccount.findAccountPwd", new HashMap<String, String>() {
            {
                put("smscode", $capatch);
                put("newpwd", MD5Util.getMD5code($password));
                put("autoLogin", mAutoLogin);
                put("head_type", mHeadType);
                put("fields", mUserInfoFields);
                if (!mView.isBindMobile()) {
                    put("account", mDefaultMobile);
                }
            }
        }, new HashMap<String, String>() {
            {
                put("Q", mQ);
                put("T", mT);
            }
        }, null, null, mResDataKey);
    }

    /**
     * A null result stops here. If the account listener returns true it has taken over; otherwise
     * the activity handles the login success.
     */
    private void onSuccess(UserTokenInfo result) {
        if (null == result) {
            return;
        }

        if (null != mAccountListener && mAccountListener.handleLoginSuccess(mActivity, result)) {
            return;
        } else {
            mActivity.handleLoginSuccess(result);
        }
    }

    /**
     * token is the typed captcha text and sc the captcha's sc, both filled only when a captcha
     * exists, and sc stays empty for empty text. Example: with no captcha and no vt, the call is
     * sendByQT(Q, T, "", "", mobile or null).
     */
    private final void sendSmsCode() {
        String token = "";
        if (null != mCaptcha) {
            token = mView.getCaptcha();
        }
        String sc = "";
        if (null != mCaptcha && !TextUtils.isEmpty(token)) {
            sc = mCaptcha.sc;
        }

        if (null != mCaptcha && !CaptchaCheckUtil.isCaptchaValid(mActivity, token)) {
            return;
        }

        // The sender is built once, with scene "10", and reused for every later send.
        if (null == mSendSmsCodeQT) {
            mSendSmsCodeQT = new SettingSendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance()).smsScene("10")
                    .listener(mListener).build();
        }
        // Users with a bound mobile pass null as the number; otherwise the typed mobile is sent.
        if (null != mVt) { // 已有vt，按vt发送
            if (!mView.isBindMobile()) {
                mSendSmsCodeQT.sendByQT(mQ, mT, mVt, mDefaultMobile);
            } else {
                mSendSmsCodeQT.sendByQT(mQ, mT, mVt, null);
            }
        } else { // 没有vt，按图形验证码发送
            boolean isBindMobile = mView.isBindMobile();
            if (!isBindMobile) {
                mSendSmsCodeQT.sendByQT(mQ, mT, sc, token, mDefaultMobile);
            } else {
                mSendSmsCodeQT.sendByQT(mQ, mT, sc, token, null);
            }
        }
    }

    private void startSmsCountDownAndFill() {
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // mInboxContentObserver = SmsObserverUtil // UNJOINED: sms-login
                // .getSmsContent(mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() { // UNJOINED: sms-login
                    // @Override // UNJOINED: sms-login
                    // public void fillSmsCode(String smsCode) { // UNJOINED: sms-login
                        // if (mView != null) // UNJOINED: sms-login
                            // mView.fillSmsCodeET(smsCode); // UNJOINED: sms-login
                    // } // UNJOINED: sms-login
                // }); // UNJOINED: sms-login
        mView.showSendSmsCountDown120s();
    }

    /**
     * Opens a web page for changing the password another way, passing Q, T and qid; its result
     * comes back in onActivityResult.
     */
    private void toOtherWaysPage() {
        Bundle args = WebViewPageHelper.generateBundle(
                ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_chpwd),
                "https://account.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
        args.putString("Q", mQ);
        args.putString("T", mT);
        args.putString("qid", mQid);
        toWebView(args, REQUEST_MODIFY_PWD);
    }

    /**
     * Only result code 1 closes this screen, forwarding the same code and data after a 200 ms
     * delay.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (REQUEST_MODIFY_PWD != requestCode) {
            return;
        }
        if (1 == resultCode) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.exitForBack(resultCode, data);
                }
            }, 200);
        }
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // If the listener is missing or of the wrong type, mAccountListener stays null and
        // onSuccess falls back to the activity.
        try {
            mAccountListener = (IAccountListener) args
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
        mDefaultMobile = args.getString(KEY_DEFAULT_PHONE_NUMBER);
        mQ = args.getString("qihoo_account_q");
        mT = args.getString("qihoo_account_t");
        mQid = args.getString("qihoo_account_qid");
        // 头像尺寸
        mHeadType = args.getString("user_head_icon_size");
        // Empty or absent values get defaults: head type "s" and a fixed list of user fields.
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        // 用户信息字段
        mUserInfoFields = args.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        mView.setMobile(mDefaultMobile);
    }

    @Override
    public void onDestroy() {

        // Both loading dialogs are closed so that neither outlives the screen.
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mSavingPwdDialog);

        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // SmsObserverUtil.clearCountDownTimer(); // UNJOINED: sms-login

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callbacks are set again on each resume and route send, reset, other ways and back to
        // this presenter.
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
        mView.setOtherWaysAction(new UserActionCallback() {
            @Override
            public void call() {
                toOtherWaysPage();
            }
        });
        mView.setOnTitleBarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.backView();
            }
        });
    }

}
