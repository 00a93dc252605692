/*
 * Drives password login for an IPasswordLoginView. doCommandLogin checks the account and the
 * password, and also the captcha text once a captcha is held. It then starts one Login request at
 * a time, guarded by mLoginPending. mLoginListener maps each result to the UI: success resets the
 * password error counter, captcha demands fetch a new image through doCommandCaptcha, and
 * dynamic-password, email-activation and other errors open dialogs or go to handleLoginError.
 * mCaptcha is shared state: once a captcha is shown, later logins must send its code, and
 * non-network errors fetch a fresh one.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.EmailActiveHelper;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.tools.OnDialogClickEvent;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.PromptDialogManager;
import com.qihoo360.accounts.ui.base.tools.QihooMsecUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IPasswordLoginView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import org.json.JSONObject;

public abstract class BasePasswordLoginPresenter<T extends IPasswordLoginView> extends BaseLoginPresenter<T> {
    /**
     * Holds the latest dialog opened by the dynamic-password or email-activation handlers. Its own
     * click handler closes it, and onDestroy closes it too.
     */
    private Dialog mLoginErrorDialog = null;
    /**
     * Stays null until the server asks for a captcha. While it is non-null, doCommandLogin
     * requires captcha text and sends the captcha's sc value as the code id.
     */
    private CaptchaData mCaptcha;

    /**
     * These are defaults for the three login request options. onCreate replaces each one with the
     * bundle value when that value is non-empty, and otherwise sets the same literal again.
     */
    protected String mHeadType = "s";
    protected String mSecType = "bool";
    protected String mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Set while a captcha fetch is in flight and cleared by both listener callbacks, so any
     * trigger in between is ignored.
     */
    private boolean mCaptchaPending;
    private AccountCustomDialog mCaptchaDialog;
    /**
     * Counts results with error 5009. Only a successful login resets it, so it keeps growing
     * across failed attempts.
     */
    private int mPasswordErrorCount = 0;

    /**
     * Handed to the view with each captcha image, so the view can ask for a new captcha.
     */
    private UserActionCallback mCaptchaCallback = new UserActionCallback() {
        @Override
        public void call() {
            doCommandCaptcha();
        }
    };
    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captcha);
            CloseDialogUtil.closeDialogsOnCallback(mActivity, mCaptchaDialog);
        }

        @Override
        public void onCaptchaError(int error) {
            mCaptchaPending = false;
            handleCaptchaError(error);
            CloseDialogUtil.closeDialogsOnCallback(mActivity, mCaptchaDialog);
        }
    };
    /**
     * 获取验证码
     */
    private final void doCommandCaptcha() {
        // Overlapping fetches are dropped. For example, onLoginError and onError both firing for
        // one failure start only one captcha request.
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        mCaptchaDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                9, mDialogTimeoutListener);

        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener);
        captcha.getCaptcha();
    }

    private final void handleCaptchaError(int error) {
        String errorMsg = ErrorMessageManager.getErrorMessage(mActivity,
                10002, error, "");
        ToastManager.getInstance().showToast(mActivity, errorMsg);
    }

    private final void handleCaptchaSuccess(CaptchaData captcha) {
        // The captcha is stored before decoding and cleared again if the image cannot be shown.
        mCaptcha = captcha;
        byte[] ids = captcha.bytes;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            // decodeByteArray returns null when the bytes are not a decodable image. setDensity
            // then throws, and the catch handles it.
            Bitmap bmp = BitmapFactory.decodeByteArray(ids, 0, ids.length, opts);
            // Marking the bitmap as high density sets how it scales on screen. If decoding or
            // showing fails, the catch below handles it.
            bmp.setDensity(DisplayMetrics.DENSITY_HIGH);
            ((IPasswordLoginView) mView).showCaptcha(bmp, mCaptchaCallback);
        } catch (Throwable t) {
            // Clearing mCaptcha makes the next login go out without a captcha code. It also stops
            // later errors from refetching one.
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    }

    private UserActionCallback mLoginCallback = new UserActionCallback() {
        @Override
        public void call() {
            doCommandLogin();
        }
    };

    private final ILoginListener mLoginListener = new ILoginListener() {
        @Override
        public void onLoginSuccess(UserTokenInfo info) {
            // The account typed in the view is masked with MobileMaskUtil before the token info
            // goes to dealLoginSuccess.
            info.u = MobileMaskUtil.mask(((IPasswordLoginView) mView).getAccount());
            mPasswordErrorCount = 0;
            dealLoginSuccess(info);
        }

        @Override
        public void onLoginNeedCaptcha() {
            // The login loading dialog is closed before the captcha fetch opens its own doing
            // dialog.
            closeLoading();
            doCommandCaptcha();
        }

        @Override
        public void onLoginNeedDynamicPwd(final int type, final String csrfToken, final JSONObject errDetail) {
            closeLoading();
            mLoginErrorDialog = ErrorDialogManager.getInstance().showErrorDialog(mActivity,
                    new ErrorDialogManager.ErrorDialogOnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoginErrorDialog);

                            // Close and cancel only dismiss the dialog. Any other button calls
                            // launchAppQucMsec, and when that returns false it opens the
                            // downloadUrl taken from errDetail.
                            if (which == R.id.qihoo_accounts_dialog_close ||
                                    which == R.id.qihoo_accounts_dialog_cancel) {
                                return;
                            }

                            if (!QihooMsecUtil.launchAppQucMsec(mActivity)) {
                                String downloadUrl = errDetail.optString("downloadUrl");
                                QihooMsecUtil.toDownloadQucMsecWebView(mActivity, downloadUrl);
                            }
                        }
                    }, 1,
                    10000, 155000, csrfToken);
        }

        @Override
        public void onLoginWrongCaptcha() {
            closeLoading();
            // A wrong captcha always fetches a new image and also shows the captcha error toast.
            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onLoginNeedEmailActive(String name, String emailUrl) {
            closeLoading();
            // When no mail address is given, one is built from the text after the first @. For
            // user@domain that text is domain. With no @, indexOf gives -1, so the whole account
            // is used.
            if (TextUtils.isEmpty(emailUrl)) {
                String account = ((IPasswordLoginView) mView).getAccount();
                emailUrl = "http://mail." + account
                        .substring(account.indexOf("@") + 1, account.length());
            }
            EmailActiveHelper.setEmailUrl(mActivity, emailUrl);
            EmailActiveHelper.setEmailName(mActivity, name);
            mLoginErrorDialog = ErrorDialogManager.getInstance().showErrorDialog(mActivity,
                    new ErrorDialogManager.ErrorDialogOnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoginErrorDialog);

                            if (which == R.id.qihoo_accounts_dialog_cancel ||
                                    which == R.id.qihoo_accounts_dialog_close) {
                                return;
                            }
                            // Any button other than cancel or close saves the password and
                            // switches to the email activation view.
                            onLoginNeedActiveEmail();
                        }
                    }, 1,
                    10002, 20109, "");
        }

        @Override
        public void onLoginError(int type, int error, String errorMsg, JSONObject errDetail) {
            closeLoading();
            // A new captcha is fetched after a non-network error only when a captcha is already in
            // use.
            if (mCaptcha != null && !ErrorMessageManager.isNetErrorCode(error)) {
                doCommandCaptcha();
            }
            // Only error 5009 raises the counter. The updated count is also passed to
            // handleLoginError together with the other error details.
            if (error == 5009) {
                mPasswordErrorCount += 1;
                onPasswordErrorCountMoreTwice();
            }
            handleLoginError(type, error, errorMsg, errDetail, mPasswordErrorCount);
        }
    };
    /**
     * 登录
     */
    public final void doCommandLogin() {
        // The keyboard is hidden before any check, so it closes even when the view is gone, a
        // login is pending or validation fails.
        KeyboardUtil.hideSoftInput(mActivity);
        // User name
        if (mView == null) {
            return;
        }

        // Blocks a second request while one is in flight, for example from a double tap on the
        // login button.
        if (mLoginPending) {
            return;
        }

        String name = ((IPasswordLoginView) mView).getAccount();

        String password = ((IPasswordLoginView) mView).getPassword();

        // A failed check returns before mLoginPending is set or the loading dialog is shown, so
        // the user can correct the input and try again.
        if (!AccountCheckUtil.isLoginAccountValid(mActivity, name)) {
            return;
        }
        // User password
        if (!PasswordCheckUtil.isLoginPasswordValid(mActivity, password)) {
            return;
        }
        // Captcha
        String code = mCaptcha != null ? ((IPasswordLoginView) mView).getCaptcha() : "";
        // Without a captcha, code and codeid are both empty strings. With one, the typed code goes
        // out with mCaptcha.sc, but only after isCaptchaValid passes.
        String codeid = mCaptcha != null && !TextUtils.isEmpty(code) ? mCaptcha.sc : "";
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, code)) {
            return;
        }

        // The pending flag and the loading dialog are set before the Login object is created. Taps
        // that arrive before the listener answers are then turned away by the check above.
        mLoginPending = true;
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                1, mDialogTimeoutListener);

        Login login = new Login(mActivity, ClientAuthKey.getInstance(), mLoginListener);
        login.login(name, password, codeid, code, mHeadType, mSecType, mUserInfoFields);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Each option falls back to its default when its key is missing or maps to an empty
        // string.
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are closed here so neither outlives the presenter; the loading dialog is
        // closed by BaseLoginPresenter.
        CloseDialogUtil.closeDialogsOnDestroy(mLoginErrorDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mCaptchaDialog);
    }

    @Override
    public void onError(int module, int error, String msg, JSONObject detail) {
        super.onError(module, error, msg, detail);
        // After a general error, the captcha is refreshed only when one is already showing.
        if (mCaptcha != null) {
            doCommandCaptcha();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((IPasswordLoginView) mView).setLoginBtnOnClickListener(mLoginCallback);
    }

    private final void onLoginNeedActiveEmail() {
        // The password is stored for the email activation flow before the view changes.
        EmailActiveHelper.setEmailPwd(mActivity, ((IPasswordLoginView) mView).getPassword());

        showView("qihoo_account_register_email_active", null);
    }

    /**
     * 密码错误达到2次，则提示用户
     */
    private void onPasswordErrorCountMoreTwice() {
        // The prompt appears on every 5009 error from the second one on. For example, the third
        // wrong password prompts again, until a successful login resets the count.
        if (mPasswordErrorCount >= 2) {
            PromptDialogManager.getInstance().showPromptDialog(
                    mActivity,
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_title_forget_pwd),
                    new OnDialogClickEvent() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // Index 0 opens SMS login and 1 opens password recovery, both with
                            // mArgsBundle. Index 2 only dismisses, and any other index returns and
                            // leaves the dialog open.
                            switch (which) {
                                case 0:
                                    showView("qihoo_account_sms_phone_login_view", mArgsBundle);
                                    break;
                                case 1:
                                    showView("qihoo_account_find_pwd", mArgsBundle);
                                    break;
                                case 2:
                                    break;
                                default:
                                    return;
                            }
                            dialog.dismiss();
                        }
                    },
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_btn_sms_login),
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_btn_find_pwd),
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_btn_cancel)
            );
        }
    }
}
