/*
 * Shows the SMS login screen, which has a phone number with a country code, an optional captcha,
 * an SMS code field, a login button, auth entries, a protocol checkbox and a link to the
 * account-name login. The presenters read the fields through the getters and attach their
 * callbacks through the setters. onCreateView inflates the root view once and refreshes the stored
 * args on every call. Every widget field is null until initViews has run, so the interface methods
 * need the first onCreateView to have happened.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhoneLoginPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneLoginView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

/**
 * @Description: 手机短信登陆页面
 */
@ViewPresenter({ SmsPhoneLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class })
public class SmsPhoneLoginViewFragment extends ViewFragment implements IAuthLoginView, ISmsPhoneLoginView {

    private TextView mAccountLoginTV;
    private CaptchaInputView mCaptchaInputView;
    // Set at the start of every onCreateView, before initViews runs, because initAccountLoginTV
    // reads its flags and the link handlers forward it when clicked.
    private Bundle mArgsBundle;

    private Button mLoginBtn;

    private View mRootView;
    private AuthLoginInputView mAuthLoginInputView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private PhoneInputView mPhoneInputView;

    private ProtocolView mProtocolView;

    @Override
    public void fillSmsCode(String smsCode) {
        // The value is set first, and the cursor is then moved to the end of the text as read back
        // from the widget; for a code "123456" the selection becomes 6.
        mMobileSmsCodeInputView.setInputValue(smsCode);
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mArgsBundle = args;
        if (mRootView == null) {
            // 视图未初始化，则初始化并显示第一屏
            mRootView = inflater.inflate(R.layout.view_fragment_sms_phone_login_view, container, false);
            initViews(args);
        } else {
            // 视图已经初始化，则移除已有的parent，因为可能存在多次切换出来的情况
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        mAuthLoginInputView.setAuthClickListener(listener);
    }

    @Override
    public void setCountryAction(UserActionCallback countryListener) {
        mPhoneInputView.setCountryCodeClickAction(countryListener);
    }

    @Override
    public void setLastLoginPhoneNumber(String countryCode, String type, String phoneNumber) {
        // The type argument is not used here. Focus moves to the SMS code field, because the phone
        // number is already filled in.
        mPhoneInputView.setCountryCode(countryCode);
        mPhoneInputView.setInputValue(phoneNumber);
        EditTextUtil.setViewFocus(mMobileSmsCodeInputView.getInputEditText());
    }

    @Override
    public void setLoginListener(final UserActionCallback loginListener) {

        // A new listener replaces the earlier one, and a null callback makes a tap do nothing.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginListener != null) {
                    loginListener.call();
                }
            }
        });
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mPhoneInputView.setInputValue(phoneNumber);
        // Puts the cursor after the last digit so the user can keep typing or correct the end of
        // the number.
        EditTextUtil.selectionEnd(mPhoneInputView.getInputEditText());
    }

    @Override
    public void setSendSmsListener(UserActionCallback sendListener) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(sendListener);

    }

    @Override
    public void showCaptcha(Bitmap captchaBitmap, UserActionCallback reCaptchaListener) {
        // The bitmap and the refresh action are set together, so every new captcha also rebinds
        // its refresh callback.
        mCaptchaInputView.showCaptcha(captchaBitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaListener);
    }

    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.showCountryCode(isShow);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryName) {
        mPhoneInputView.setCountryCode(countryCode);
    }

    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(R.id.account_login_btn);
        // Both flags default to false, and hiding takes precedence. With hide true the link is
        // gone and gets no listener; with hide false and only-phone true it opens the phone
        // password login; with both false it opens the account login.
        boolean isHideAccountLogin = mArgsBundle.getBoolean("qihoo_account_is_hide_account_login", false);
        boolean isOnlyPhoneLogin = mArgsBundle.getBoolean("qihoo_account_is_only_phone_login", false);
        if (isHideAccountLogin) {
            // 隐藏帐号登录入口，不跳转账号登录界面
            mAccountLoginTV.setVisibility(View.GONE);
        } else {
            mAccountLoginTV.setVisibility(View.VISIBLE);
            if (isOnlyPhoneLogin) {// 仅手机号登录时，跳转手机号密码登录界面
                mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored args are read when the link is clicked, so the newest bundle
                        // is forwarded.
                        showView("qihoo_account_phone_pwd_login_view", mArgsBundle);
                    }
                });
            } else {// 否则跳转账号登录界面
                mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showView("qihoo_account_login_view", mArgsBundle);
                    }
                });
            }
        }
    }

    private void initViews(Bundle args) {
        SpecialTitleBar title = new SpecialTitleBar(this, mRootView, args);
        title.updateSpecialTitle(mArgsBundle, "qihoo_account_phone_login_page_title", R.string.qihoo_accounts_sms_verify_login);
        mPhoneInputView = new PhoneInputView(SmsPhoneLoginViewFragment.this, mRootView);
        mCaptchaInputView = new CaptchaInputView(SmsPhoneLoginViewFragment.this, mRootView);
        // The SMS code widget is given the captcha widget, so the captcha widget must be built
        // before it.
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        // Relies on mArgsBundle, which onCreateView assigns before it calls initViews.
        initAccountLoginTV();
        mAuthLoginInputView = new AuthLoginInputView(SmsPhoneLoginViewFragment.this, mRootView);
        mAuthLoginInputView.updateView("qihoo_account_sms_phone_login_view");
        // A missing URL key gives null, which is passed to ProtocolView unchanged.
        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);
        // Enter in the phone, captcha or SMS code field clicks the login button and so runs the
        // same callback as a tap.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {

            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView);
    }
}
