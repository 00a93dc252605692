/*
 * Drives a screen that fetches an image captcha, then requests an SMS code for a phone number
 * taken from the arguments, and on success opens the SMS verify view with the returned vt.
 * onCreate reads the arguments and starts the first captcha fetch, and onResume wires the view's
 * send action to doCommandSendSmsCode. Two pending flags drop repeated captcha and SMS requests
 * until a listener callback, or the loading dialog's timeout, clears them. Once a send succeeds,
 * mVt stays set and later sends use it instead of the captcha pair.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.adapter.sms.SmsVerifyTag;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ICaptchaVerifyView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

public class CaptchaVerifyPresenter extends AbsBasePresenter<ICaptchaVerifyView> {
    private static final String TAG = "CaptchaVerifyPresenter";

    private static final String EXTRA_KEY_FROM_TAG = "key.from_tag";
    private static final String EXTRA_KEY_COUNTRY = "key.sms.country";
    private static final String EXTRA_KEY_MOBILE = "key.sms.mobile";
    private static final String EXTRA_KEY_COMPLETE_USER_INFO_PLATFORM_NAME = "key.complete.user_info.platform_name";
    private static final String EXTRA_KEY_COMPLETE_USER_INFO_ACCESS_TOKEN = "key.complete.user_info.access_token";
    private static final String EXTRA_KEY_COMPLETE_USER_INFO_OPEN_ID = "key.complete.user_info.open_id";

    private Bundle mArgsBundle;
    private SendSmsCode mDownSmsLoginSendSmsCode;
    private AccountCustomDialog mSendSmsCodeDialog;
    /**
     * True from dispatch until an SMS listener callback or the dialog timeout; while true, send
     * taps are ignored.
     */
    private boolean mSendSmsCodePending = false;
    /**
     * Null until onSmsCodeSuccess stores info.vt; once non-null, sends use the two-argument send
     * overload and skip the captcha.
     */
    private String mVt = null;
    private String mCounterCode = "";
    /**
     * Fallback pattern for AccountCheckUtil, kept if onCreate fails before reading the country's
     * pattern.
     */
    private String mCountryPattern = "\\s*[0-9]{5,15}";
    /**
     * Last decoded captcha; null means no captcha is shown, so the captcha text is neither read
     * nor validated on send. Cleared after a successful send and when decoding fails.
     */
    private CaptchaData mCaptcha = null;
    private boolean mCaptchaPending = false;
    /**
     * Overwritten in onCreate; getSerializable yields null when the key is absent, so the field
     * can end up null.
     */
    private SmsVerifyTag fromTag = SmsVerifyTag.LOGIN;
    private String mPhoneNumber = "";
    private Country mCountry;
    private String mPlatformName = "";
    private String mAccessToken = "";
    private String mOpenId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle given to onCreate is read as the arguments produced by generateArgs.
        mArgsBundle = savedInstanceState;
        // A null bundle or failed read is caught, so fields not yet assigned keep their defaults
        // and the captcha fetch below still runs.
        try {
            fromTag = (SmsVerifyTag) mArgsBundle.getSerializable(EXTRA_KEY_FROM_TAG);
            mPhoneNumber = mArgsBundle.getString(EXTRA_KEY_MOBILE, "");
            // These three stay null when the bundle came from the three-argument generateArgs.
            mPlatformName = mArgsBundle.getString(EXTRA_KEY_COMPLETE_USER_INFO_PLATFORM_NAME);
            mAccessToken = mArgsBundle.getString(EXTRA_KEY_COMPLETE_USER_INFO_ACCESS_TOKEN);
            mOpenId = mArgsBundle.getString(EXTRA_KEY_COMPLETE_USER_INFO_OPEN_ID);
            mCountry = (Country) mArgsBundle.getParcelable(EXTRA_KEY_COUNTRY);
            if (mCountry == null) {
                mCountry = CountrySelectUtil.getDefaultCountry(mActivity);
            }
            mCounterCode = mCountry.getCountryCode();
            mCountryPattern = mCountry.getPattern();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The captcha is fetched at creation so an image can be shown before the first send.
        doCommandCaptcha();
    }

    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-registered on every resume; each tap goes through doCommandSendSmsCode's guards.
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });
    }

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    private final void doCommandCaptcha() {
        if (mActivity == null) {
            return;
        }
        // Drops overlapping fetches; the flag is cleared only by mCaptchaListener.
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;

        // A new Captcha object per fetch, and the result arrives on mCaptchaListener.
        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener);
        captcha.getCaptcha();
    }

    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {

        @Override
        public void onCaptchaError(int errorCode) {
            // The flag is cleared before handling, so a refresh can be requested from the error
            // toast or the new image.
            mCaptchaPending = false;
            handleCaptchaError(errorCode);
        }

        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captcha);
        }
    };

    private void doCommandSendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }

        if (mSendSmsCodePending) {
            return;
        }

        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mPhoneNumber, mCountryPattern)) {
            return;
        }

        // With no captcha both values are empty. With a captcha but an empty entry, sc is also
        // empty and isCaptchaValid below decides whether to stop.
        String captcha = mCaptcha != null ? mView.getCaptcha() : "";
        String sc = mCaptcha != null && !TextUtils.isEmpty(captcha) ? mCaptcha.sc : "";

        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        mSendSmsCodePending = true;
        // The dialog is created with the value 5 and mSendSmsCodeTimeOutListener; a timeout clears
        // the pending flag so the user can retry.
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5,
                mSendSmsCodeTimeOutListener);

        // Built lazily on the first send and reused, so every send reports to mListener.
        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .smsScene("0")
                    .listener(mListener)
                    .build();
        }
        // Plain concatenation of country code and mobile, with no separator.
        String phoneNumber = mCounterCode + mPhoneNumber;
        // After a successful send the stored vt replaces the sc and captcha pair.
        if (mVt != null) {
            mDownSmsLoginSendSmsCode.send(phoneNumber, mVt);
        } else {
            mDownSmsLoginSendSmsCode.send(phoneNumber, sc, captcha);
        }
    }

    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Only the flag and the dialog are reset; the request itself is not cancelled, so a
            // later callback can still arrive.
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeError(int req, int errno, String errMsg) {
            mSendSmsCodePending = false;

            closeSendSmsCodeDialog();

            // Network errors keep the current image; any other error fetches a fresh captcha.
            if (!ErrorMessageManager.isNetErrorCode(errno)) {
                doCommandCaptcha();
            }
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, req, errno, errMsg));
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

            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // Saved so that later sends take the vt branch of doCommandSendSmsCode.
            mVt = info.vt;
            // Recomputes captcha and sc by the same rule as doCommandSendSmsCode, so the next view
            // gets the values that were sent.
            String captcha = "";
            if (mCaptcha != null) {
                captcha = mView.getCaptcha();
            }
            String sc = "";
            if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
                sc = mCaptcha.sc;
            }

            Bundle args;
            // The condition holds for every tag except COMPLETE_INFO. A null fromTag makes
            // LOGIN.equals false but the negated COMPLETE_INFO check true, so it takes the short
            // form.
            if (SmsVerifyTag.LOGIN.equals(fromTag) || !SmsVerifyTag.COMPLETE_INFO.equals(fromTag)) {
                args = SmsVerifyPresenter.generateArgs(fromTag, mCountry, mPhoneNumber, mVt, captcha, sc);
            } else {
                args = SmsVerifyPresenter.generateArgs(fromTag, mCountry, mPhoneNumber, mVt, captcha, sc,
                        mPlatformName, mAccessToken, mOpenId);
            }
            showView("qihoo_account_sms_verify_view", args);
            // Cleared after navigation, so later sends here skip captcha validation.
            mCaptcha = null;
            closeSendSmsCodeDialog();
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

    /**
     * Writes the keys that onCreate reads; the complete-info keys are left absent.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_KEY_FROM_TAG, fromTag);
        bundle.putParcelable(EXTRA_KEY_COUNTRY, country);
        bundle.putString(EXTRA_KEY_MOBILE, mobile);
        return bundle;
    }

    /**
     * Variant for the COMPLETE_INFO flow that also carries the platform name, token and open id
     * read back in onCreate.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile, String platformName,
                                      String accessToken, String openId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_KEY_FROM_TAG, fromTag);
        bundle.putParcelable(EXTRA_KEY_COUNTRY, country);
        bundle.putString(EXTRA_KEY_MOBILE, mobile);
        bundle.putString(EXTRA_KEY_COMPLETE_USER_INFO_PLATFORM_NAME, platformName);
        bundle.putString(EXTRA_KEY_COMPLETE_USER_INFO_ACCESS_TOKEN, accessToken);
        bundle.putString(EXTRA_KEY_COMPLETE_USER_INFO_OPEN_ID, openId);
        return bundle;
    }

    private final void handleCaptchaError(int errno) {
        // Passes a fixed request code of 10002 and an empty message to ErrorMessageManager.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, 10002, errno, ""));
    }

    /**
     * mCaptcha is set before decoding so that the catch block can undo it.
     */
    private final void handleCaptchaSuccess(CaptchaData captcha) {
        mCaptcha = captcha;
        byte[] bytes = captcha.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // decodeByteArray returns null on bad data; setDensity then throws, and the catch
            // treats the failure like any other.
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            bitmap1.setDensity(240);

            // The refresh callback calls doCommandCaptcha, whose pending flag drops repeated taps.
            mView.showCaptcha(bitmap1, new UserActionCallback() {
                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable e) {
            // A failed decode clears mCaptcha, so sends go on without a captcha until a new image
            // loads.
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    }
}
