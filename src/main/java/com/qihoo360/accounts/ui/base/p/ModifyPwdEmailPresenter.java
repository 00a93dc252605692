/*
 * Drives a change-password-by-email screen: it sends an email verification code, can load a
 * captcha image, checks the new password with a weak-password RPC, then submits it with the
 * emailed code and turns the reply into a login. onCreate reads the email, the Q/T credentials,
 * qid, head type and user fields from the Bundle, and onResume wires the view's send-code, reset
 * and back actions to this presenter. Each async action is guarded by a pending flag. The flag is
 * set just before the request and cleared by its listener or by the loading dialog's timeout, so
 * repeated taps are ignored while a request is in flight. Saving runs two RPCs in order:
 * checkWeakPwd with the RSA-encrypted password, then, only on its success, findAccountPwd with the
 * password's MD5.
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
import com.qihoo360.accounts.api.auth.SendEmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRsaManager;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.base.utils.RSAUtil;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
// import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;
import com.qihoo360.accounts.ui.base.v.IModifyPwdEmailView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

public class ModifyPwdEmailPresenter extends AbsBasePresenter<IModifyPwdEmailView> {
    private final static String TAG = "FindPwdPresenter";
    /**
     * Request code passed to toWebView by toOtherWaysPage; onActivityResult acts only on results
     * that carry this code.
     */
    private final int REQUEST_MODIFY_PWD = 0xF1;

    /**
     * Optional callback restored from the Bundle; when it returns true from handleLoginSuccess,
     * the activity's own success handling is skipped.
     */
    private IAccountListener mAccountListener;
    /**
     * Email the code is sent to and the account submitted to findAccountPwd; it starts from the
     * Bundle and is replaced by the view's input whenever the view reports no bound email.
     */
    private String mEmail;
    /**
     * Q and T go in the second map of both RPCs and into the web view bundle.
     */
    private String mQ;
    private String mT;
    private String mQid;
    private SendEmsCode mSendEmsCode;
    /**
     * True from the start of a send request until mListener reports or the dialog times out; while
     * set, further send taps do nothing.
     */
    private boolean mSendEmsCodePending = false;
    private AccountCustomDialog mSendEmsCodeDialog;
    /**
     * Last captcha loaded, or null if none loaded or decoding failed; doSavePwd validates the
     * captcha input only when this is non-null.
     */
    private CaptchaData mCaptcha = null;
    private boolean mCaptchaPending = false;
    private String mAutoLogin = "1"; // 默认自动登录
    /**
     * Passed as the final argument of the findAccountPwd request.
     */
    private String mResDataKey = "user";
    private String mHeadType;
    private String mUserInfoFields; // 需要获取的字段，逗号分隔
    private boolean mModifyPwdPending = false;
    private AccountCustomDialog mSavingPwdDialog;

    private String mVt = null;

    /**
     * Clears the pending flag so the user can retry after the 5-unit dialog expires; the request
     * is not cancelled here, so a late reply still reaches mListener.
     */
    private final AccountCustomDialog.ITimeoutListener mSendEmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            mSendEmsCodePending = false;
            dialog.dismiss();
        }
    };

    /**
     * Both outcomes clear the pending flag and close the loading dialog; success also starts the
     * view's 120-second resend countdown.
     */
    private final ICommonListener mListener = new ICommonListener() {

        @Override
        public void onError(final int category, final int errno, final String errmsg) {
            mSendEmsCodePending = false;
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, category, errno, errmsg));
            closeSendSmsCodeDialog();
        }

        @Override
        public void onSuccess(RpcResponseInfo rpcResult) {
            mSendEmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_ems_send_success));
            mView.showSendSmsCountDown120s();
        }
    };

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendEmsCodeDialog);
    }

    /**
     * Both callbacks clear mCaptchaPending before handling, so a refresh can start again from the
     * captcha image.
     */
    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaError(int errno) {
            mCaptchaPending = false;
            handleCaptchaError(errno);
        }

        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            mCaptchaPending = false;
            handleCaptchaSuccess(data);
        }
    };

    /**
     * Starts one captcha download at a time; a tap while one is in flight is dropped, and the
     * result arrives through mCaptchaListener.
     */
    private final void doCommandCaptcha() {
        if (mCaptchaPending) {
            return;
        }

        mCaptchaPending = true;
        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener);
        captcha.getCaptcha();
    }

    private void doCommandSendSmsCode() {
        // The keyboard is hidden even when the method returns early below.
        KeyboardUtil.hideSoftInput(mActivity);

        if (mSendEmsCodePending) {
            return;
        }

        // 未绑定邮箱时使用用户输入的邮箱
        if (!mView.isBindEmail()) {
            mEmail = mView.getCurrentEmail();
        }
        
        // Validation runs before the pending flag is set, so an invalid email leaves the presenter
        // ready for another attempt.
        if (!AccountCheckUtil.isEmailValid(mActivity, mEmail)) {
            return;
        }
        mSendEmsCodePending = true;
        mSendEmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, mSendEmsCodeTimeOutListener);

        // The SendEmsCode instance is built on the first send and reused, so its condition ("1"
        // when the view reports a bound email, "2" otherwise) is fixed by the state at that first
        // send.
        if (mSendEmsCode == null) {
            String method = "CommonAccount.sendCodeByEmail";
            String conditionType = mView.isBindEmail() ? "1" : "2";
            mSendEmsCode = new SendEmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .listener(mListener).method(method).condition(conditionType)
                    .build();
        }

        mSendEmsCode.send(mEmail);
    }

    private final void doSavePwd() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }

        if (mModifyPwdPending) {
            return;
        }

        // 验证码
        String captcha = "";
        // The captcha input is checked only when the field is visible and a captcha has been
        // loaded; a visible field with no loaded captcha passes through with an empty string.
        boolean isCaptchaVisiable = mView.isCaptchaVisiable();
        if (isCaptchaVisiable) {
            captcha = mCaptcha != null ? mView.getCaptcha() : "";
            if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                return;
            }
        }
        // 邮箱验证码
        final String emsCode = mView.getEmailSmsCode();
        if (!CaptchaCheckUtil.isEmailCodeValidate(mActivity, emsCode)) {
            return;
        }

        // 新密码
        final String newPwd = mView.getNewPassword();
        if (!PasswordCheckUtil.isPasswordValid(mActivity, newPwd)) {
            return;
        }
        // Pending and the loading dialog start only after the captcha, email code and password
        // checks all pass.
        mModifyPwdPending = true;
        mSavingPwdDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, mDialogTimeoutListener);

        //检查弱密码
        final UserCenterRsaManager mRsaManager = new UserCenterRsaManager();
        mRsaManager.initPubKey(mActivity);

        // On error this callback clears pending, closes the dialog and shows a toast. On success
        // it leaves both in place and hands over to modifyPwdRequest, whose listener clears them.
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcError(int category, int errno, String errmsg, RpcResponseInfo rpcResponse) {
                mModifyPwdPending = false;
                closeLoadingDialog();
                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, category, errno, errmsg));
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponse) {
                modifyPwdRequest(newPwd, emsCode);
            }
        }).request("CommonAccount.checkWeakPwd",
                new HashMap<String, String>() {
                    {
                        put("pwd", RSAUtil.encryptByPublic(newPwd, mRsaManager.getRsaPubKey()));
                    }
                },
                new HashMap<String, String>() {
                    {
                        put("Q", mQ);
                        put("T", mT);
                    }
                });
    }

    /**
     * 处理验证码逻辑
     */
    private final void handleCaptchaError(int errno) {
        // Uses a fixed category and an empty message, so only errno varies what
        // ErrorMessageManager is asked for.
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, 10002, errno, ""));
    }

    /**
     * 处理验证码逻辑
     */
    private final void handleCaptchaSuccess(CaptchaData captcha) {
        // Stored before decoding; if decodeByteArray returns null, setDensity throws, the catch
        // resets this to null and doSavePwd then skips captcha validation.
        mCaptcha = captcha;
        byte[] data = captcha.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            bitmap.setDensity(240);
            // The callback passed with the image re-fetches a new captcha when the user asks to
            // refresh it.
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

    /**
     * A reply without a JSON object sends the view back and yields null, which onSuccess ignores;
     * otherwise the "user" data and reply cookies are combined into a token keyed by mEmail.
     */
    private final UserTokenInfo handleModifyPwdResult(RpcResponseInfo rpcResult) {

        if (rpcResult.getJsonObject() == null) {
            mActivity.backView();
            return null;
        }

        UserJsonInfo userJsonInfo = new UserJsonInfo("user");
        userJsonInfo.from(rpcResult.getOriginalData());
        userJsonInfo.updateUserCookie(rpcResult.getCookies());

        return userJsonInfo.toUserTokenInfo(mEmail);
    }

    /**
     * Both paths clear pending and close the saving dialog before handling the result.
     */
    private final IQucRpcListener mModifyPwdListener = new IQucRpcListener() {
        @Override
        public void onRpcError(int category, int errno, String errmsg, RpcResponseInfo rpcResponse) {
            mModifyPwdPending = false;
            closeLoadingDialog();
            handleSavePwdError(category, errno, errmsg);
        }

        @Override
        public void onRpcSuccess(RpcResponseInfo rpcResponse) {
            mModifyPwdPending = false;
            closeLoadingDialog();
            handleSavePwdSuccess(rpcResponse);
        }
    };

    /**
     * Clears pending when the save dialog expires; an RPC still in flight will later call
     * mModifyPwdListener regardless.
     */
    private final AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mModifyPwdPending = false;
        }
    };

    public final void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSavingPwdDialog);
    }

    private final void handleSavePwdError(int category, int errno, String errmsg) {
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, category, errno, errmsg));
    }

    private final void handleSavePwdSuccess(RpcResponseInfo rpcResponse) {
        UserTokenInfo userTokenInfo = handleModifyPwdResult(rpcResponse);
        onSuccess(userTokenInfo);
    }

    private void modifyPwdRequest(final String newPwd, final String emsCode) {

        // The password goes as its MD5 here, while checkWeakPwd received the RSA-encrypted plain
        // text; the first map holds request parameters and the second the Q/T credentials.
        new QucRpc(mActivity, ClientAuthKey.getInstance(), mModifyPwdListener)
                .request("CommonAccount.findAccountPwd",
                        new HashMap<String, String>() {
                            {
                                put("account", mEmail);
                                put("emailcode", emsCode);
                                put("findWay", "8");
                                put("newpwd", MD5Util.getMD5code(newPwd));  // 登录使用的密码
                                put("autoLogin", mAutoLogin);
                                put("head_type", mHeadType);
                                put("fields", mUserInfoFields);
                            }
                        },
                        new HashMap<String, String>() {
                            {
                                put("Q", mQ);
                                put("T", mT);
                            }
                        },
                        null,
                        null,
                        mResDataKey);
    }

    private void onSuccess(final UserTokenInfo userToken) {
        // Null means handleModifyPwdResult already navigated back, so nothing more is done.
        if (userToken == null) {
            return;
        }
        if (mAccountListener != null && mAccountListener.handleLoginSuccess(mActivity, userToken)) {
            return;
        }

        mActivity.handleLoginSuccess(userToken);
    }

    /**
     * Builds a web view bundle with the change-password title and page, adds Q, T and qid, and
     * opens it for a result under REQUEST_MODIFY_PWD.
     */
    private void toOtherWaysPage() {
        Bundle bundle = null;

        bundle = WebViewPageHelper.generateBundle(
                ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_chpwd),
                "https://accounts.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");

        bundle.putString("Q", mQ);
        bundle.putString("T", mT);
        bundle.putString("qid", mQid);
        toWebView(bundle, REQUEST_MODIFY_PWD);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only resultCode 1 from that page ends this screen, 200 ms later on a Handler bound to
        // the calling thread's looper, forwarding the same code and data.
        if (requestCode == REQUEST_MODIFY_PWD && resultCode == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.exitForBack(resultCode, data);
                }
            }, 200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The cast sits in the try, so a value of the wrong type becomes null instead of
            // ending onCreate.
            mAccountListener = (IAccountListener) savedInstanceState
                    .getSerializable("qihoo_account_callback_listener");
        } catch (final Exception e) {
            mAccountListener = null;
        }

        mEmail = savedInstanceState.getString("qihoo_account_verify_email");
        mQ = savedInstanceState.getString("qihoo_account_q");
        mT = savedInstanceState.getString("qihoo_account_t");

        mQid = savedInstanceState.getString("qihoo_account_qid");

        mHeadType = savedInstanceState.getString("user_head_icon_size");
        // Empty or missing values fall back to "s" here and to the default field list below.
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }

        mUserInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        // 初始化View
        mView.setEmail(mEmail);
    }

    @Override
    public void onDestroy() {
        // Both loading dialogs are closed before the base teardown runs.
        CloseDialogUtil.closeDialogsOnDestroy(mSendEmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mSavingPwdDialog);
        // SmsObserverUtil.clearCountDownTimer(); // UNJOINED: sms-login
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The view's listeners are set again on every resume, each one routing a user action to
        // the matching presenter method.
        super.onResume();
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
        mView.setOnTitleBarBackClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mActivity.backView();
            }
        });
    }
}
