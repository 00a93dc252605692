/*
 * Builds the phone-and-password login screen, with a country code, phone, password and captcha
 * inputs, a protocol checkbox, third-party auth entries, a login-way switcher, and forget-password
 * and register links. It implements three view interfaces for the three presenters named in the
 * annotation. Unlike the password-change screens, it builds its widgets only on the first
 * onCreateView, and later calls just detach and return the cached root. mArgsBundle keeps the
 * latest args, and the click handlers later read it to choose and open the next screen through
 * showView.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.PhonePasswordLoginPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.ILoginWayView;
import com.qihoo360.accounts.ui.base.v.IOverseaPhoneLoginView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QihooLoginWayView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter({PhonePasswordLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class, LoginWayPresenter.class})
public class PhonePasswordLoginViewFragment extends ViewFragment
        implements IAuthLoginView, ILoginWayView, IOverseaPhoneLoginView {

    // view
    private SpecialTitleBar mTitleBar;
    private AuthLoginInputView mAuthLoginInputView;
    private PhoneInputView mPhoneInputView;
    private PasswordInputView mPasswordInputView;
    private CaptchaInputView mCaptchaInputView;
    private View mLoginBtn;
    private ProtocolView mProtocolView;
    private QihooLoginWayView mLoginWayView;
    private View mRootView;
    // Args from the most recent onCreateView. The forget-password, register and login-way views
    // all read this field, not the parameter.
    private Bundle mArgsBundle;

    @Override
    public String getAccount() {
        // Joins the country code string with the trimmed number. For example, input " 5551234 "
        // gives the code followed by "5551234".
        return mPhoneInputView.getCountryCode() + mPhoneInputView.getInputValue().trim();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue().trim();
    }

    @Override
    public String getPassword() {
        return mPasswordInputView.getInputValue().trim();
    }

    @Override
    public String getPhoneNumber() {
        // Returns the raw input without trimming, unlike getAccount.
        return mPhoneInputView.getInputValue();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Stored before initViews, because initLoginWay and the title updates read the field.
        mArgsBundle = args;
        // Widgets are created only on the first inflate. On later calls they keep the state and
        // listeners they already have.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_phone_password_login, container, false);
            initViews(mArgsBundle);
        } else {
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setAuthClickListener(IAuthClickListener authClickListener) {
        mAuthLoginInputView.setAuthClickListener(authClickListener);
    }

    @Override
    public void setClickListener(ILoginWayClickListener loginWayClickListener) {
        mLoginWayView.setClickListener(loginWayClickListener);
    }

    @Override
    public void setCountryAction(UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void setLastLoginPhone(String countryCode, String countryName, String lastPhone) {
        mPhoneInputView.setCountryCode(countryCode);
        mPhoneInputView.setInputValue(lastPhone);
        // Puts the cursor at the end of the prefilled number and moves focus to the password
        // field, so the user continues straight to the password.
        EditTextUtil.selectionEnd(mPhoneInputView.getInputEditText());
        EditTextUtil.setViewFocus(mPasswordInputView.getInputEditText());
    }

    @Override
    public void setLoginBtnOnClickListener(final UserActionCallback callback) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback reCaptchaAction) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaAction);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryCodeName) {
        mPhoneInputView.setCountryCode(countryCode);
    }

    private void initLoginWay() {
        mLoginWayView = new QihooLoginWayView(this, mRootView, mArgsBundle);
        // The string key picks which login-way entries this screen shows.
        mLoginWayView.updateView("qihoo_account_phone_pwd_login_view");
    }

    private void initViews(Bundle args) {

        // title bar
        mTitleBar = new SpecialTitleBar(this, mRootView, args);
        mTitleBar.updateSpecialTitle(mArgsBundle, "qihoo_accounts_phone_pwd_login_title",
                R.string.qihoo_accounts_phone_password_login_top_title);
        mTitleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_accounts_phone_pwd_login_sub_title");
        mTitleBar.updateLogo(args);

        initLoginWay();

        // auth
        mAuthLoginInputView = new AuthLoginInputView(this, mRootView);
        // Likewise, this key configures the third-party auth entries.
        mAuthLoginInputView.updateView("qihoo_account_sms_phone_login_view");

        // phone password
        mPhoneInputView = new PhoneInputView(this, mRootView);
        // Starts with an empty country code until setLastLoginPhone or updateSelectedCountryInfo
        // supplies one.
        mPhoneInputView.setCountryCode("");
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mPasswordInputView = new PasswordInputView(this, mRootView);

        mLoginBtn = mRootView.findViewById(R.id.login_btn);

        mRootView.findViewById(R.id.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the find-password view with the current args.
                showView("qihoo_account_find_pwd", mArgsBundle);
            }
        });

        // bind
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {

            @Override
            public void execute() {
                // Enter in the phone, password or captcha field clicks the login button, which
                // runs the callback from setLoginBtnOnClickListener.
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mPasswordInputView, mCaptchaInputView);

        setRegisterLink((TextView) mRootView.findViewById(R.id.qihoo_accounts_register_link));
        // getString returns null for a missing key, so ProtocolView may receive null URLs.
        String license = args.getString("qihoo_account_license_url");
        String privacy = args.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, license, privacy);

    }

    private void setRegisterLink(TextView register) {
        register.setText(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_register_link_end));
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default use phone register
                int openEmailReg = (mArgsBundle.getInt("add_email", 0xff00) & 0x000000ff);
                // Only the low byte of "add_email" counts. With the key absent, the default 0xff00
                // masks to 0, while a stored 0x0101 masks to 1.
                String defaultRegWay =
                        mArgsBundle.getString("qihoo_accounts_account_register_first_way", "pri_mobile_reg");
                // Email registration opens only when that byte is 0 and the first way is
                // "pri_email_reg". The absent-key default "pri_mobile_reg", any other way, or a
                // non-zero byte all lead to mobile registration.
                if (openEmailReg == 0x00000000 && "pri_email_reg".equals(defaultRegWay)) {
                    showView("qihoo_account_email_register", mArgsBundle);
                } else {
                    showView("qihoo_account_mobile_register", mArgsBundle);
                }
            }
        });
    }
}
