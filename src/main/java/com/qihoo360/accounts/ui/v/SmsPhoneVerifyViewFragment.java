/*
 * Android screen that shows a phone number and collects a captcha and an SMS code, serving as the
 * view that the `@ViewPresenter` annotation pairs with `SmsPhoneVerifyPersenter`. `onCreateView`
 * inflates the layout and builds the widgets once, then reuses that root view on later calls. The
 * presenter pushes behaviour in through setters: the login callback, the send-SMS callback and the
 * re-captcha callback. It reads the user's input back through the getters. Every setter and getter
 * dereferences a widget field that `initViews` fills, so none may run before the first
 * `onCreateView`.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhoneVerifyPersenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneVerifyView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(SmsPhoneVerifyPersenter.class)
public class SmsPhoneVerifyViewFragment extends ViewFragment implements ISmsPhoneVerifyView {
    private Bundle mArgsBundle;
    private View mRootView;

    private TextView mMaskMobileView;

    private CaptchaInputView mCaptchaInputView;

    private MobileSmsCodeInputView mMobileSmsCodeInputView;

    private Button mLoginBtn;

    private TextView mAccountLoginTV;

    private ProtocolView mProtocolView;

    /**
     * The account-login link is present in the layout but is hidden on this screen, and no click
     * listener is attached to it.
     */
    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(R.id.account_login_btn);
        mAccountLoginTV.setVisibility(View.GONE);
    }

    /**
     * `args` is the bundle passed to `onCreateView` and must be non-null, because the protocol
     * URLs are read from it below.
     */
    private void initViews(Bundle args) {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView, args);
        int titleResId = R.string.qihoo_accounts_sms_verify_login;
        titleBar.updateSpecialTitle(args, "qihoo_account_phone_login_page_title", titleResId);

        mMaskMobileView = (TextView) mRootView.findViewById(R.id.mask_mobile);

        mCaptchaInputView = new CaptchaInputView(this, mRootView);

        // The captcha view is built first because the SMS code input is constructed with a
        // reference to it.
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);

        initAccountLoginTV();

        // `Bundle.getString` returns null for a missing key, so either URL may reach
        // `ProtocolView` as null.
        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);

        // Pressing enter in either the captcha or the SMS code field clicks the login button. A
        // keyboard submit and a tap therefore run the same listener that `setLoginListener`
        // installed.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mCaptchaInputView, mMobileSmsCodeInputView);
    }

    @Override
    public void fillSmsCode(String smsCode) {
        // The cursor position is taken from the value read back after setting it. A filled code
        // "123456" puts the cursor at 6, the end of the text.
        mMobileSmsCodeInputView.setInputValue(smsCode);
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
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
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle parameter is treated as the argument bundle, not as restored state.
        mArgsBundle = savedInstanceState;
        // Inflation and widget setup happen only on the first call. On later calls the cached view
        // is detached from its old parent, because Android throws if a view that already has a
        // parent is added to another container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sms_phone_verify_view, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setLoginListener(final UserActionCallback callback) {
        // Each call replaces the previous listener. A null callback leaves the button clickable
        // but doing nothing.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        // The text is shown exactly as passed in; this method applies no masking.
        mMaskMobileView.setText(phoneNumber);
    }

    @Override
    public void setSendSmsListener(final UserActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback reCaptchaCallback) {
        // The bitmap and the refresh action are set together, so a captcha shown here always comes
        // with the callback that requests a new one.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaCallback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }
}
