/*
 * Drives a phone-entry screen that sends an SMS login code. It seeds the country and number from
 * saved data and launch arguments, checks the entered number against the current country pattern,
 * asks the server to check the phone, and then requests the code. A pending flag and a loading
 * dialog guard this chain; the phone-check error and each SMS-send callback clear both through
 * closeSendSmsCodeDialog. Outcomes open either a captcha screen or an SMS verification screen,
 * carrying the country, the number and the server-issued vt. Country picks come back through
 * onActivityResult under request code 17, the same code used to open the selector in onResume.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.CheckPhone;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICheckPhoneListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.adapter.sms.SmsVerifyTag;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
// import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver; // UNJOINED: sms-login
// import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.v.ISmsPhoneView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

public class SmsPhonePresenter extends AbsBasePresenter<ISmsPhoneView> {
    private static final String TAG = "SmsPhonePresenter";

    // private PhoneLastLoginSaver mPhoneLastLoginSaver; // UNJOINED: sms-login
    private LastLoginCountrySaver mlastLoginCountrySaver;
    /**
     * Selected country handed to the follow-up screens; it stays null unless a saved country name,
     * a launch argument or the selector supplies one.
     */
    private Country mCountry;
    /**
     * When false, a country returned from the selector is still stored in mCountry, but the view
     * and mCountryPattern keep their old values.
     */
    private boolean mSupportOversea;
    private AccountCustomDialog mSendSmsCodeDialog;
    private CheckPhone mSmsLoginCheckPhone;
    private SendSmsCode mDownSmsLoginSendSmsCode;
    /**
     * True from a passed validation until an error, a send result or the dialog timeout; while
     * true, further send taps are ignored.
     */
    private boolean mSendSmsCodePending = false;
    private String mPhone;
    private String mCountryCode;
    /**
     * Regex the typed number is checked against; the default describes optional whitespace
     * followed by 5 to 15 digits.
     */
    private String mCountryPattern;
    /**
     * vt from the last successful send, kept together with mOldMobile, the full number it was
     * issued for; mOldMobile starts empty, so the first send always records its number.
     */
    private String mVt = null;
    private String mOldMobile = "";

    public SmsPhonePresenter() {
        mCountryPattern = "\\s*[0-9]{5,15}";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 matches the request code passed to showView in onResume; on RESULT_OK the intent is
        // read without a null check.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            Country country = data.getParcelableExtra("data");
            mCountry = country;
            if (mSupportOversea) {
                String phoneCountryCode = country.getCountryCode();
                String countryName = country.getCountryName();
                mView.updateSelectedCountryInfo(phoneCountryCode, countryName);
                mCountryPattern = country.getPattern();
            }
        }

    }


    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        // args is read without a null check, so callers must always pass a Bundle.
        mSupportOversea = args.getBoolean("support_oversea_type",
                false);
        mView.showCountrySelectView(mSupportOversea);

        // mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity); // UNJOINED: sms-login
        mlastLoginCountrySaver = new LastLoginCountrySaver(mActivity);

        boolean showLastAccount = args
                .getBoolean("show_last_account");
        String type = new LastLoginPlatformSaver(mActivity).getData();
         // Nothing is restored when the last account is to be shown and the last platform was SMS;
         // otherwise only the saved country name is used.
         if (showLastAccount
                && "SMS".equals(type)) {
            // final SavedMobileModel m = mPhoneLastLoginSaver.getData(); // UNJOINED: sms-login
             // Country country = m.getCountry(); // UNJOINED: sms-login
             // mCountry =  country; // UNJOINED: sms-login

             // mCountryPattern = country.getPattern(); // UNJOINED: sms-login
             // mCountryCode = country.getCountryCode(); // UNJOINED: sms-login

             // String phoneNumber = m.getPhoneNumber(); // UNJOINED: sms-login
             // if (country != null && !TextUtils.isEmpty(phoneNumber)) { // UNJOINED: sms-login

                 // mView.setLastLoginPhoneNumber(country.getCountryCode(), country.getCountryName(), phoneNumber); // UNJOINED: sms-login

            // }  // UNJOINED: sms-login
        } else{
             String countryName = mlastLoginCountrySaver.getData();
             if(!TextUtils.isEmpty(countryName)){
                 // Country is rebuilt from its name alone, with an empty code and the default
                 // pattern, so the code shown next to it is empty.
                 mCountry = new Country("", countryName, "\\s*[0-9]{5,15}", "");
                 mCountryPattern = mCountry.getPattern();
                 mCountryCode = mCountry.getCountryCode();
                 mView.setLastLoginPhoneNumber(mCountry.getCountryCode(), mCountry.getCountryName(), "");
             }
        }
         // Launch arguments are applied after the saved data, so a passed country overrides the
         // restored one.
         try{
             final String phoneNumber = args.getString("_quc_subpage_auto_login_account");
             Country lastCountry = args.getParcelable("_quc_subpage_auto_login_country");
             Boolean auto_login = args.getBoolean("_quc_subpage_auto_login");

             if(!TextUtils.isEmpty(phoneNumber)) {
                 mView.setPhoneNumber(phoneNumber);
             }
             if(lastCountry != null){
                 mCountry = lastCountry;
                 mCountryPattern = mCountry.getPattern();
                 mCountryCode = mCountry.getCountryCode();

                 mView.updateSelectedCountryInfo(mCountry.getCountryCode(), mCountry.getCountryName());

             }
             // Auto-send goes straight to the send step, skipping validation, the phone check, the
             // pending flag and the dialog; the idle handler runs once the current thread's queue
             // goes idle, and returning false removes it so it fires only once.
             if(auto_login && !TextUtils.isEmpty(phoneNumber)) {
                 // Send the code automatically once the main looper is idle
                 Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                     @Override
                     public boolean queueIdle() {
                         doCommandSendSmsCode();
                         return false;
                     }
                 });

             }
         }catch (Exception e){

         }
    }


    @Override
    public void onDestroy() {
        // Dismisses the loading dialog before the base teardown so it is not left showing.
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Both callbacks are registered again on every resume.
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, 17);
            }
        });

        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                checkPhoneNumber();
            }
        });
    }

    private void checkPhoneNumber() {
        // The keyboard is hidden even when the method returns early below.
        KeyboardUtil.hideSoftInput(mActivity);

        if (mView == null) {
            return;
        }

        if (mSendSmsCodePending) { // 请求已经在处理中
            return;
        }

        String phoneNumber = mView.getPhoneNumber();

        String countryCode = mView.getCountryCode();

        // An invalid number returns before the pending flag is set, so the user can correct it and
        // retry at once.
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, mCountryPattern)) {

            return;

             }

        // The flag is set before the dialog and the request, so repeated taps during the round
        // trip are dropped.
        mSendSmsCodePending = true;
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().
                showDoingDialog(mActivity, 5, mSendSmsCodeTimeOutListener);

        // CheckPhone is built once and reused with the same listener.
        if (mSmsLoginCheckPhone == null) {
            mSmsLoginCheckPhone = new CheckPhone(mActivity, ClientAuthKey.getInstance(),
                    checkPhoneListener);
        }
        // The country code comes from the view, not from mCountryCode.
        mSmsLoginCheckPhone.check(countryCode, phoneNumber);
    }

    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener =
            new AccountCustomDialog.ITimeoutListener() {

                @Override
                public void onTimeout(Dialog dialog) {
                    // Only releases the guard and dismisses the dialog so another attempt is
                    // possible.
                    mSendSmsCodePending = false;
                    dialog.dismiss();
                }
            };

    private final ICheckPhoneListener checkPhoneListener = new ICheckPhoneListener() {
        @Override
        public void onError(int stage, int code, String msg) {
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager
                    .getErrorMessage(mActivity, stage, code, msg));
        }

        @Override
        public void onResultUnKnow() {
            // An unknown result is handled like success, so the code is still requested.
            onSuccess();
        }


        @Override
        public void onSuccess() {
            // The flag and dialog stay in place here; the send callbacks clear them.
            doCommandSendSmsCode();
        }
    };

    private void closeSendSmsCodeDialog() {
        mSendSmsCodePending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    private void doCommandSendSmsCode() {
        if (mDownSmsLoginSendSmsCode == null) {
            // Built once with condition and scene "0" and reused for later sends.
            mDownSmsLoginSendSmsCode = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .smsScene("0")
                    .listener(mListener)
                    .build();
        }

        String countryCode = mView.getCountryCode();
        // Country code and number are joined with no separator.
        String mParamMobile = countryCode + mView.getPhoneNumber();
        // A different number invalidates the previously received vt
        if(!mParamMobile.equals(mOldMobile)){
            mOldMobile = mParamMobile;
            mVt = null;
        }
        mDownSmsLoginSendSmsCode.send(mParamMobile);
    }

    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeError(int stage, int code, String msg) {
            closeSendSmsCodeDialog();
            // Non-network failures fall back to the captcha screen; network failures only show a
            // message and stay on this screen.
            if (!ErrorMessageManager.isNetErrorCode(code)) {
                startCaptchaVerifyFragment(mCountry, mView.getPhoneNumber());
                } else {
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, stage, code, msg));
            }
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            closeSendSmsCodeDialog();
            startCaptchaVerifyFragment(mCountry, mView.getPhoneNumber());
        }

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));

            // The vt from this send is stored and passed to the verification screen with the
            // current country and number.
            mVt = info.vt;
            startSmsVerifyFragment(mCountry, mView.getPhoneNumber(), mVt);
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            closeSendSmsCodeDialog();
            startCaptchaVerifyFragment(mCountry, mView.getPhoneNumber());
        }
    };

    private void startCaptchaVerifyFragment(Country country, String number) {
        // The target presenter builds its own arguments, tagged as a login flow.
        showView("qihoo_account_sms_captcha_verify_view", CaptchaVerifyPresenter.generateArgs(SmsVerifyTag.LOGIN, country, number));
    }

    private void startSmsVerifyFragment(Country country, String number, String vt) {
        // Same as the captcha path, but the vt is passed as well.
        showView("qihoo_account_sms_verify_view", SmsVerifyPresenter.generateArgs(SmsVerifyTag.LOGIN, country, number, vt));
    }

}
