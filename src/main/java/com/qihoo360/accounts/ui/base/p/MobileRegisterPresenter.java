/*
 * Holds the registration page's state across two server exchanges: sending the SMS code, which may
 * detour through a captcha, and the register call. Taps reach doCommandSendSmsCode and
 * doCommandRegister through callbacks set in onResume. Each command validates the view's input,
 * then raises its pending flag and a timed loading dialog, and its listener clears both again. The
 * vt from a successful send is reused for later sends to the same number, and a fetched captcha
 * stays in mCaptcha until a send succeeds. On registration success, a token is built from the
 * response's user data and offered to the host's listener before the activity handles it.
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
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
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
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IMobileRegisterView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

/**
 * Registers an account by mobile number: sends an SMS code (with a captcha when the server asks for
 * one), then registers the number with the code and a password (CommonAccount.register) and logs
 * the new account in.
 */
public class MobileRegisterPresenter extends AbsBasePresenter<IMobileRegisterView> {
    private Bundle mArgsBundle;
    private IAccountListener mAccountListener;
    private String mHeadType;
    private String mUserInfoFields;
    /**
     * The number check uses this pattern: by default optional leading whitespace, then 5 to 15
     * digits. A country chosen in onActivityResult replaces it with that country's pattern.
     */
    private String mCountryPattern = "\\s*[0-9]{5,15}";
    private boolean mSupportOversea;
    private SendSmsCode mSendSmsCode;
    /**
     * Token from the last successful send. While it is set and the number is unchanged, a resend
     * passes it in place of a captcha.
     */
    private String mVt;
    /**
     * Country code plus phone of the last send attempt. It starts empty, so the first send counts
     * as a new number.
     */
    private String mOldMobile = "";
    /**
     * Non-null once a captcha has been fetched. From then on a send requires the captcha field and
     * carries the captcha's sc. It is cleared again after a successful send.
     */
    private CaptchaData mCaptcha;
    /**
     * Each pending flag guards one request against repeated taps. It is set before the request and
     * cleared by that request's callback, or by the dialog timeout for the SMS and register flags.
     */
    private boolean mCaptchaPending;
    private boolean mSendSmsCodePending;
    private boolean mRegisterPending;
    /**
     * Kept so the callbacks and onDestroy can close the dialog of the request in progress.
     */
    private AccountCustomDialog mSendSmsCodeDialog;
    private AccountCustomDialog mRegisterDialog;

    private final ISendSmsCodeListener mSendSmsCodeListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeError(int errorType, int errorCode, String errorMessage) {
            // All four outcomes first clear the pending flag and close the dialog, so the user can
            // send again.
            sendSmsCodeDone();
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode, errorMessage));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            sendSmsCodeDone();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            // The server wants a captcha, so one is fetched and shown. The user then sends again
            // with the captcha field filled in.
            doCommandCaptcha();
        }

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            sendSmsCodeDone();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // The vt is kept for resends to the same number. Clearing mCaptcha also stops the next
            // send from requiring the captcha field.
            mVt = info.vt;
            mCaptcha = null;
            mView.showSendSmsCountDown120s();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            sendSmsCodeDone();
            // A wrong captcha is replaced with a freshly fetched one, not reused.
            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeout = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // On timeout the flag is cleared so the send button works again, and the dialog is
            // dismissed.
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    private final AccountCustomDialog.ITimeoutListener mRegisterTimeout = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            mRegisterPending = false;
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mArgsBundle = args;
        try {
            // Any failure reading or casting the listener leaves it null. Each use below checks
            // for null before calling it.
            mAccountListener = (IAccountListener) args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
        mHeadType = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            // These defaults go out as head_type and fields with the register request when the
            // caller supplies none.
            mHeadType = "s";
        }
        mUserInfoFields = args.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        // Without oversea support the country picker is hidden, and onActivityResult ignores any
        // returned country.
        mSupportOversea = args.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(mSupportOversea);
        // The e-mail link shows only when add_email equals exactly 65280. It opens e-mail
        // registration with this page's same arguments.
        mView.showEmailRegisterLink(args.getInt("add_email", 0) == 65280, new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_email_register", mArgsBundle, true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });
        mView.setRegisterAction(new UserActionCallback() {
            @Override
            public void call() {
                doCommandRegister();
            }
        });
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                // Request code 17 is the one onActivityResult matches to read the chosen country.
                showView("qihoo_account_select_country", null, 17);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick counts. After it, the number check uses the picked country's
        // pattern.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK && mSupportOversea) {
            Country country = data.getParcelableExtra("data");
            mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
            mCountryPattern = country.getPattern();
        }
    }

    @Override
    public void onDestroy() {
        // Both dialogs are closed before the presenter goes away, whether or not their requests
        // are still running.
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mRegisterDialog);
        super.onDestroy();
    }

    private void doCommandSendSmsCode() {
        // The keyboard is hidden even when the send is then refused.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mSendSmsCodePending) {
            return;
        }
        String phone = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phone, mCountryPattern)) {
            return;
        }
        // The captcha field is read only after a captcha has been shown. Otherwise an empty string
        // goes out.
        String captcha = mCaptcha != null ? mView.getCaptcha() : "";
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }
        String mobile = mView.getCountryCode() + phone;
        // Example: if the country code changes from +86 to +852 with the same digits, the combined
        // string differs. The vt is then dropped and the send takes the captcha path.
        if (!mobile.equals(mOldMobile)) {
            mOldMobile = mobile;
            mVt = null;
        }
        if (mSendSmsCode == null) {
            // Built on the first send and reused afterwards, so every send reports to the same
            // listener.
            mSendSmsCode = new SendSmsCode.Builder(mActivity).clientAuthKey(ClientAuthKey.getInstance())
                    .smsScene("2").condition("2").listener(mSendSmsCodeListener).build();
        }
        mSendSmsCodePending = true;
        // The dialog's timeout listener clears the pending flag if no answer comes.
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, mSendSmsCodeTimeout);
        // A resend to the same number passes only the vt. Otherwise the captcha's sc and the typed
        // code go along, both empty when no captcha was asked for.
        if (mVt != null) {
            mSendSmsCode.send(mobile, mVt);
        } else {
            mSendSmsCode.send(mobile, mCaptcha != null ? mCaptcha.sc : "", captcha);
        }
    }

    private void sendSmsCodeDone() {
        mSendSmsCodePending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    private void doCommandCaptcha() {
        // Only one captcha fetch runs at a time. A tap on the picture during a fetch is dropped.
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        new Captcha(mActivity, ClientAuthKey.getInstance(), new ICaptchaListener() {
            @Override
            public void onCaptchaError(int error) {
                mCaptchaPending = false;
                // A captcha error carries only a code. The message is looked up with type 10002
                // and an empty server message.
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, 10002, error, ""));
            }

            @Override
            public void onCaptchaSuccess(CaptchaData captcha) {
                mCaptchaPending = false;
                mCaptcha = captcha;
                // The captcha arrives as image bytes and is decoded here. Tapping the shown image
                // fetches a new captcha.
                Bitmap bitmap = BitmapFactory.decodeByteArray(captcha.bytes, 0, captcha.bytes.length);
                mView.showCaptcha(bitmap, new UserActionCallback() {
                    @Override
                    public void call() {
                        doCommandCaptcha();
                    }
                });
            }
        }).getCaptcha();
    }

    private void doCommandRegister() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mRegisterPending) {
            return;
        }
        final String phone = mView.getPhoneNumber();
        // Checks run in this order: phone, SMS code, password, protocol. The first failure shows
        // its own message and stops the register.
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phone, mCountryPattern)) {
            return;
        }
        final String smsCode = mView.getSmsCode();
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
            return;
        }
        final String password = mView.getNewPassword();
        if (!PasswordCheckUtil.isPasswordValid(mActivity, password)) {
            return;
        }
        if (!mView.isProtocolChecked()) {
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_protocol_unchecked));
            return;
        }
        mRegisterPending = true;
        mRegisterDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 2, mRegisterTimeout);
        // Built the same way as for the SMS send, from the country code plus the phone.
        final String mobile = mView.getCountryCode() + phone;
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info) {
                registerDone();
                // The host listener may take the error. Otherwise a toast shows it.
                if (mAccountListener == null || !mAccountListener.handleRegisterError(errorType, errorCode, errorMessage)) {
                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode, errorMessage));
                }
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                registerDone();
                UserJsonInfo user = new UserJsonInfo("user");
                user.from(info.getOriginalData());
                user.updateUserCookie(info.getCookies());
                // The masked mobile is passed to toUserTokenInfo, whereas RpcAuthInfo passes an
                // empty string.
                UserTokenInfo token = user.toUserTokenInfo(MobileMaskUtil.mask(mobile));
                // The host listener gets the first chance. The activity handles the success only
                // if the listener declines it or is absent.
                if (mAccountListener == null || !mAccountListener.handleRegisterSuccess(mActivity, token)) {
                    mActivity.handleRegisterSuccess(token);
                }
            }
        }).request("CommonAccount.register", new HashMap<String, String>() {
            {
                put("account", mobile);
                put("smscode", smsCode);
                // Only the MD5 hash of the password is placed in the request. autoLogin "1" goes
                // with it so the register also logs the new account in.
                put("password", MD5Util.getMD5code(password));
                put("autoLogin", "1");
                put("head_type", mHeadType);
                put("fields", mUserInfoFields);
            }
        }, null, null, null, "user");
    }

    private void registerDone() {
        // Like sendSmsCodeDone: it clears the flag and closes the dialog on every register
        // outcome.
        mRegisterPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mRegisterDialog);
    }
}
