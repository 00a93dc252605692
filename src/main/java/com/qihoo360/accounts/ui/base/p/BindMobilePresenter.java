/*
 * Drives a bind-phone screen: a typed number is first checked with the
 * CommonAccount.bindMobileCheck RPC, then an SMS code is sent (with a captcha when the server
 * asks), and finally CommonAccount.bindMobile is called with that code and a force-bind flag. A
 * successful bind is followed by a RefreshUser request using the returned Q and T cookies, and the
 * refreshed account goes back to the caller through the activity's intent. The pending flags stop
 * duplicate requests, and each callback and loading-dialog timeout clears them. mOldMobile and
 * mIsCheckMobileSuccess cache the check result, and mSendCodeVt and mCaptcha carry state from one
 * SMS send to the next. onCreate must run before onResume registers the view listeners.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
// import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
// import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
import com.qihoo360.accounts.ui.base.v.IBindMobileView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

/****************************************
 * 功能说明: 绑定手机的Presenter
 ****************************************/
public class BindMobilePresenter extends AbsBasePresenter<IBindMobileView> {
    /**
     * Request code for the multi-bind page opened when the check reports a multi-bound number;
     * onActivityResult matches it to continue the send with doMultiBindLogical.
     */
    private static final int REQUEST_CODE_MULTI_BIND = 0xaa;

    /**
     * Set while a number check or SMS send is in flight so doCommandSendSmsCode ignores repeat
     * taps; cleared by the RPC callbacks, by each SMS listener callback and by the loading dialog
     * timeout.
     */
    private boolean mSendSmsCodePending = false;

    /**
     * Non-null once a captcha image has been fetched and shown; its sc value goes with the typed
     * captcha when sending SMS, and a successful send clears it.
     */
    private CaptchaData mCaptcha = null;
    private boolean mCaptchaPending = false;

    /**
     * Token from the last successful SMS send; while set and the number is unchanged, sendSmsCode
     * passes it instead of captcha values.
     */
    private String mSendCodeVt = null;
    /**
     * mPhone and mCountryCode are captured in doBindMobile and reused in refreshUserInfo to build
     * the masked account name.
     */
    private String mPhone;
    private String mCountryCode;
    /**
     * Q and T session values for the RPCs, built only when both arguments are non-empty; otherwise
     * the requests get null.
     */
    private HashMap<String, String> mQT;
    private AccountCustomDialog mSendSmsCodeDialog;
    private static final String TAG = "BindMobilePresenter";
    /**
     * Sent as force_bind with the bind request: 0 by default, 1 after the user confirms taking the
     * number from another account, 2 for multi-bind; reset to 0 whenever a new number is checked.
     */
    private int mForceBind = VALUE_FORCE_BIND_NO;
    private static final int VALUE_FORCE_BIND_YES = 1;
    private static final int VALUE_FORCE_BIND_NO = 0;
    private static final int VALUE_FORCE_MULTI_BIND = 2;
    private SendSmsCode mDownSmsLoginSendSmsCode;
    private boolean mBindMobilePending = false;
    /**
     * Regex the typed digits must match; the default allows optional leading whitespace and then 5
     * to 15 digits, and a chosen or passed-in country replaces it.
     */
    private String mCountryPattern = "\\s*[0-9]{5,15}";
    // private DxInboxContentObserver mInboxContentObserver; // UNJOINED: sms-login
    private LastLoginCountrySaver mlastLoginCountrySaver;
    private BindMobileActionCallback mBindCallback;
    private AccountCustomDialog mBindMobileDialog;
    private Dialog mBindMobileErrorDialog;
    /**
     * Read from the arguments; only when true does a country picked on the selection page update
     * the view and pattern.
     */
    private boolean mSupportOversea;
    /**
     * Full number (country code plus digits) of the last check; together with
     * mIsCheckMobileSuccess it lets a repeated send skip the check RPC.
     */
    private String mOldMobile = "";
    private String mBindMobileVt;
    /**
     * True only after the check reported an unregistered number, the user confirmed a forced bind,
     * or a multi-bind was chosen.
     */
    private boolean mIsCheckMobileSuccess = false;
    /**
     * When true the check request carries multi_bind=1, which is what lets the server answer with
     * STATUS_MOBILE_MULTI_BIND.
     */
    private boolean mIsSupportMultiBind;
    /**
     * Kept so the multi-bind page gets the same arguments plus the tips text and mobile.
     */
    private Bundle mArgsBundle;

    /**
     * Values of the check response's status field, dispatched in onRpcSuccess; any other value
     * only shows a bad-data toast.
     */
    private static final int STATUS_MOBILE_UNREGISTER = 0;
    private static final int STATUS_MOBILE_EXIST_CANNOT_UNBIND = 1;
    private static final int STATUS_MOBILE_EXIST_CAN_UNBIND = 2;
    private static final int STATUS_MOBILE_MULTI_BIND = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used by the country action in onResume, and -1 is
        // Activity.RESULT_OK; mCountryCode is not set here because doBindMobile reads the code
        // from the view.
        if (requestCode == 17 && resultCode == -1) {
            if (mSupportOversea) {
                Country info = data.getParcelableExtra("data");
                mView.updateSelectedCountryInfo(info.getCountryCode(), info.getCountryName());
                mCountryPattern = info.getPattern();
            }
        } else if (requestCode == REQUEST_CODE_MULTI_BIND && resultCode == -1 && data != null) {
            String mobile = data.getStringExtra("data");
            doMultiBindLogical(mobile);
        }
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mArgsBundle = args;
        // The callback is optional; when absent, onRefreshSuccess skips the notification.
        mBindCallback = (BindMobileActionCallback) args.getSerializable("qihoo_account_bind_mobile_callback");
        mBindMobileVt = args.getString("qihoo_account_bind_mobile_vt");

        String q = args.getString("qihoo_account_q");
        String t = args.getString("qihoo_account_t");
        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            mQT = new HashMap<String, String>();
            mQT.put("Q", q);
            mQT.put("T", t);
        }

        mSupportOversea = args.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(mSupportOversea);
        mlastLoginCountrySaver = new LastLoginCountrySaver(mActivity);
        // A saved login country is shown first and paired with the default digit pattern.
        if (!TextUtils.isEmpty(mlastLoginCountrySaver.getData())) {
            Country info = new Country("", mlastLoginCountrySaver.getData(), "\\s*[0-9]{5,15}", "");
            mCountryPattern = info.getPattern();
            mCountryCode = info.getCountryCode();
            mView.updateSelectedCountryInfo(info.getCountryCode(), info.getCountryName());
        }

        // Auto-login extras are applied after the saved country, so a passed-in country wins; with
        // the auto flag and a phone, the SMS flow starts at once, and any exception from the
        // extras is swallowed so onCreate still finishes.
        try {
            String phone = args.getString("_quc_subpage_auto_login_account");
            Country defaultLoginInfo = args.getParcelable("_quc_subpage_auto_login_country");
            boolean autoSendSmsCode = args.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(phone)) {
                mView.setPhoneNumber(phone);
            }
            if (defaultLoginInfo != null) {
                mCountryPattern = defaultLoginInfo.getPattern();
                mCountryCode = defaultLoginInfo.getCountryCode();
                mView.updateSelectedCountryInfo(defaultLoginInfo.getCountryCode(), defaultLoginInfo.getCountryName());
            }
            if (autoSendSmsCode && !TextUtils.isEmpty(phone)) {
                doCommandSendSmsCode();
            }
        } catch (Exception ignored) {
        }

        mIsSupportMultiBind = args.getBoolean("qihoo_account_support_multi_bind", false);
    }

    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mBindMobileDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mBindMobileErrorDialog);
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // SmsObserverUtil.clearCountDownTimer(); // UNJOINED: sms-login
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Listeners are set again on every resume; each one only forwards a view action to a
        // method of this presenter.
        super.onResume();

        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });

        mView.setBindMobileListener(new UserActionCallback() {
            @Override
            public void call() {
                doBindMobile();
            }
        });

        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                // Opens country selection with request code 17, whose result is handled in
                // onActivityResult.
                showView("qihoo_account_select_country", null, 17);
            }
        });

    }

    /**
     * Guards run in order: hide the keyboard, stop if the view is gone or a send is pending, then
     * validate the number against mCountryPattern and, only when a captcha is held, the typed
     * captcha. It then marks the send pending, shows a loading dialog whose timeout clears the
     * flag, and checks the view's country code joined with the digits.
     */
    private void doCommandSendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);

        if (mView == null)
            return;

        if (mSendSmsCodePending)
            return;

        String phone = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phone, mCountryPattern))
            return;

        String captcha = (mCaptcha != null) ? mView.getCaptcha() : "";
        // 如果有验证码但验证码无效则返回
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha))
            return;

        mSendSmsCodePending = true;
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().
                showDoingDialog(mActivity, 5, mSendSmsCodeTimeOutListener);

        checkPhoneNumber(mView.getCountryCode() + phone);
    }

    /**
     * A number that matches the last successfully checked one goes straight to sendSmsCode; any
     * other number clears the cached vt, force flag and check result before asking the server, so
     * no state from an earlier number is reused.
     */
    private void checkPhoneNumber(final String phone) {
        if (phone.equals(mOldMobile) && mIsCheckMobileSuccess) {
            sendSmsCode(phone);
        } else {
            mOldMobile = phone;
            mSendCodeVt = null;
            mForceBind = VALUE_FORCE_BIND_NO;
            mIsCheckMobileSuccess = false;
            new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
                @Override
                public void onRpcError(int type, int errCode, String errMsg, RpcResponseInfo info) {
                    // On error mIsCheckMobileSuccess stays false, so the next tap checks the
                    // number again.
                    mSendSmsCodePending = false;
                    closeSendSmsCodeDialog();

                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageManager.getErrorMessage(mActivity, type, errCode, errMsg));
                }

                @Override
                public void onRpcSuccess(RpcResponseInfo info) {
                    // Pending flag and dialog are cleared before branching, so a send started from
                    // a branch below runs without the loading dialog or the pending guard.
                    mSendSmsCodePending = false;
                    closeSendSmsCodeDialog();

                    JSONObject dataJson = info.getJsonObject();
                    int status = dataJson.optInt("status");
                    switch (status) {
                        case STATUS_MOBILE_UNREGISTER:
                            mIsCheckMobileSuccess = true;
                            sendSmsCode(phone);
                            break;
                        // Number bound elsewhere but releasable: a countdown dialog asks the user;
                        // close or cancel leaves the check failed, OK sets force_bind 1 and sends
                        // the code.
                        case STATUS_MOBILE_EXIST_CAN_UNBIND:
                            mBindMobileErrorDialog = ErrorDialogManager.getInstance().showCountDownErrorDialog(mActivity, new ErrorDialogManager.ErrorDialogOnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int position) {
                                    if (position == R.id.qihoo_accounts_dialog_close
                                            || position == R.id.qihoo_accounts_dialog_cancel) {
                                        mForceBind = VALUE_FORCE_BIND_NO;
                                        mIsCheckMobileSuccess = false;
                                        dialog.dismiss();
                                    } else if (position == R.id.qihoo_accounts_dialog_ok) {
                                        mForceBind = VALUE_FORCE_BIND_YES;
                                        mIsCheckMobileSuccess = true;
                                        dialog.dismiss();
                                        sendSmsCode(phone);
                                    }
                                }
                            }, 11);
                            break;
                        // Number cannot be released: only a toast, and the next tap checks again.
                        case STATUS_MOBILE_EXIST_CANNOT_UNBIND:
                            mIsCheckMobileSuccess = false;
                            ToastManager.getInstance().showToast(mActivity,
                                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_cannot_unbind));
                            break;
                        case STATUS_MOBILE_MULTI_BIND:
                            // With show_tips=1 the user sees the server's tips on the multi-bind
                            // page and the flow resumes in onActivityResult; otherwise the
                            // multi-bind send starts directly.
                            boolean needShowTips = dataJson.optInt("show_tips", 0) == 1;
                            if (needShowTips) {
                                String tips = dataJson.optString("tips");
                                mArgsBundle.putString(MultiBindPresenter.EXTRA_KEY_TIPS, tips);
                                mArgsBundle.putString(MultiBindPresenter.EXTRA_KEY_MOBILE, phone);
                                showView("qihoo_account_multi_bind_view", mArgsBundle, REQUEST_CODE_MULTI_BIND);
                            } else {
                                doMultiBindLogical(phone);
                            }
                            break;
                        default:
                            ToastManager.getInstance().showToast(mActivity,
                                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_bad_data));
                            break;
                    }
                }
            }).request(
                    "CommonAccount.bindMobileCheck", new HashMap<String, String>() {
                        {
                            // mobile is the full country-code-plus-digits string; multi_bind is
                            // added only when supported.
                            put("mobile", phone);
                            if (mIsSupportMultiBind) {
                                put("multi_bind", "1");
                            }
                        }
                    }, mQT);
        }
    }

    /**
     * Marks the check as passed with force_bind 2, so a later send to the same number skips the
     * check RPC and the bind request asks for a multi-bind.
     */
    private void doMultiBindLogical(String mobile) {
        mIsCheckMobileSuccess = true;
        mForceBind = VALUE_FORCE_MULTI_BIND;
        sendSmsCode(mobile);
    }

    /**
     * Captcha text is sent only while a captcha is held, and its sc only when text was typed, so
     * both are empty strings otherwise.
     */
    private void sendSmsCode(String phone) {
        String captcha = (mCaptcha != null) ? mView.getCaptcha() : "";
        String captchaSc = (mCaptcha != null && !TextUtils.isEmpty(captcha)) ? mCaptcha.sc : "";
        // The sender is built once and reused, so every send shares the same listener.
        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .listener(mListener)
                    .smsScene("5")
                    .build();
        }

        // A number differing from mOldMobile drops the stored vt; from checkPhoneNumber the
        // numbers already match, but the multi-bind result can supply a different mobile.
        if (!phone.equalsIgnoreCase(mOldMobile)) {
            mOldMobile = phone;
            mSendCodeVt = null;
        }

        // First send for a number has no vt and uses the captcha values; once onSmsCodeSuccess
        // stores a vt, a resend to the same number uses the token instead.
        if (mSendCodeVt != null) {
            mDownSmsLoginSendSmsCode.send(phone, mSendCodeVt);
        } else {
            mDownSmsLoginSendSmsCode.send(phone, captchaSc, captcha);
        }
    }

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    /**
     * Timeout only clears the pending flag and dismisses the dialog; the request itself is not
     * cancelled by this listener, so its callback can still arrive later.
     */
    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    /**
     * Each callback clears the pending flag and closes the loading dialog before acting.
     */
    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeError(int type, int code, String obj) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            // 如果不是网络连接不可用，则需要刷新验证码
            if (!ErrorMessageManager.isNetErrorCode(code)) {
                doCommandCaptcha();
            }
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, type, code, obj));
        }

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // Keeping the vt and dropping the captcha makes the next send to this number take the
            // vt path.
            mSendCodeVt = info.vt;
            mCaptcha = null;
            startSmsCountDownAndFill();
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
        public void onSmsCodeWrongCaptcha() {
            // Rejected captcha: a fresh image replaces the stored one.
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * Called only after a successful send.
     */
    private void startSmsCountDownAndFill() {
        // The previous inbox observer is removed first, so repeated sends never leave two
        // observers filling the field.
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // mInboxContentObserver = SmsObserverUtil.getSmsContent(mActivity, // UNJOINED: sms-login
                // new DxInboxContentObserver.OnFillSmsCodeListener() { // UNJOINED: sms-login

                    // @Override // UNJOINED: sms-login
                    // public void fillSmsCode(String code) { // UNJOINED: sms-login
                        // // The SMS can arrive after the view is gone. // UNJOINED: sms-login
                        // if (mView != null) { // UNJOINED: sms-login
                            // mView.fillSmsCodeET(code); // UNJOINED: sms-login
                        // } // UNJOINED: sms-login
                    // } // UNJOINED: sms-login
                // }); // UNJOINED: sms-login

        mView.showSendSmsCountDown120s();
    }

    /**
     * Single-flight guard: a second request while one is loading is ignored, and both listener
     * callbacks clear the flag.
     */
    private final void doCommandCaptcha() {
        if (mCaptchaPending)
            return;

        mCaptchaPending = true;

        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener);
        captcha.getCaptcha();
    }

    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captcha);
        }

        @Override
        public void onCaptchaError(int errType) {
            mCaptchaPending = false;
            handleCaptchaError(errType);
        }
    };

    private final void handleCaptchaSuccess(CaptchaData captcha) {
        // Stored before decoding and cleared again if the image cannot be shown.
        mCaptcha = captcha;

        // Decoded at full size (inSampleSize 1) in ARGB_8888; the view's refresh action fetches a
        // new captcha.
        byte[] bytes = captcha.bytes;
        Bitmap newBitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // decodeByteArray returns null for undecodable bytes. The resulting exception is
            // handled by the catch below.
            newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // 验证码图片按240dpi显示
            newBitmap.setDensity(240);
            mView.showCaptcha(newBitmap, new UserActionCallback() {
                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable ignored) {
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    }

    /**
     * Uses a fixed error type with an empty message, so the toast text depends only on errCode.
     */
    private final void handleCaptchaError(int errCode) {
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, 0x2712, errCode, ""));
    }

    /**
     * Same guard order as the send path, except the captcha is checked only while the view shows
     * it and the SMS code must pass validation. The country code and phone are stored in fields
     * for refreshUserInfo, and the loading dialog's timeout clears mBindMobilePending.
     */
    private void doBindMobile() {
        KeyboardUtil.hideSoftInput(mActivity);

        if (mView == null)
            return;

        if (mBindMobilePending)
            return;

        mCountryCode = mView.getCountryCode();
        mPhone = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mPhone, mCountryPattern))
            return;

        if (mView.isCaptchaVisiable()) {
            String captcha = (mCaptcha != null) ? mView.getCaptcha() : "";
            if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha))
                return;
        }

        final String smsCode = mView.getSmsCode();
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode))
            return;

        mBindMobilePending = true;
        mBindMobileDialog = LoadingDialogManager.getInstance().
                showDoingDialog(mActivity, 0xb, mBindMobileTimeOutListener);

        // Same concatenation as the check request, so the server sees the number that received the
        // code.
        final String mobile = mCountryCode + mPhone;
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {

            @Override
            public void onRpcError(int type, int errCode, String errMsg, RpcResponseInfo info) {
                // Bind failed: clear pending state so the user can retry.
                mBindMobilePending = false;
                closeBindMobileDialog();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, type, errCode, errMsg));
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                // Pending flag and dialog stay active until refreshUserInfo finishes, using the Q
                // and T cookies from the bind response.
                refreshUserInfo(mobile, info.getCookies().get("Q"), info.getCookies().get("T"));
            }

        }).request("CommonAccount.bindMobile", new HashMap<String, String>() {
            {
                put("mobile", mobile);
                put("smscode", smsCode);
                // force_bind comes from the check phase, for example "1" after the user confirmed
                // the release dialog, or "0" for an unregistered number.
                put("force_bind", String.valueOf(mForceBind));
                put("vt", mBindMobileVt);
            }
        }, mQT);
    }

    /**
     * Fetches the account again with the new Q and T so the caller receives the updated account.
     */
    private void refreshUserInfo(String mobile, String q, String t) {
        new RefreshUser(mActivity, ClientAuthKey.getInstance(), new IRefreshListener() {
            @Override
            public void onRefreshError(int type, int errCode, String errMsg) {
                mBindMobilePending = false;
                closeBindMobileDialog();

                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, type, errCode, errMsg));
            }

            @Override
            public void onRefreshSuccess(UserTokenInfo token) {
                // The account name becomes the masked form of the country code and phone captured
                // in doBindMobile.
                token.u = MobileMaskUtil.mask(mCountryCode + mPhone);
                mBindMobilePending = false;
                closeBindMobileDialog();
                // The callback runs first, then the account is put into the activity's own intent
                // and the activity exits with that intent.
                if (mBindCallback != null) {
                    mBindCallback.bindMobileSuccess(mActivity, token);
                }

                Intent intent = mActivity.getIntent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("qihoo_account_user_info", token.toQihooAccount());
                intent.putExtras(bundle);
                mActivity.exitForBack(2834, intent);
            }

            @Override
            public void onInvalidQT(int type, int errCode, String errMsg) {
                mBindMobilePending = false;
                closeBindMobileDialog();

                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, type, errCode, errMsg));
            }

            @Override
            public void onInvalidQT(String errMsg) {
                // ignore
            }

        }).refresh(mobile, q, t);
    }

    private void closeBindMobileDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mBindMobileDialog);
    }

    /**
     * Timeout only clears the pending flag and dismisses the dialog; a late bind or refresh
     * callback still runs.
     */
    private final AccountCustomDialog.ITimeoutListener mBindMobileTimeOutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            mBindMobilePending = false;
            dialog.dismiss();
        }
    };
}
