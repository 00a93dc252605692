/*
 * Phone-number entry screen from which an SMS login code is requested. It is linked to three
 * presenters, and the class implements their view interfaces: SMS sending, auto-complete auth
 * login and alternative login ways. `onCreateView` stores the bundle in `mArgsBundle` before
 * calling `initViews`. That order matters because `initAccountLoginTV`, `initLoginWay` and the
 * title updates read `mArgsBundle`, while other steps read the same bundle through the parameter.
 * The presenters then drive the screen through setters for the send button, the country picker,
 * the auth buttons and the login-way buttons. They read the country code and phone number back
 * through getters.
 */
package com.qihoo360.accounts.ui.v;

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
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhonePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.ILoginWayView;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QihooLoginWayView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter({SmsPhonePresenter.class, AuthLoginByAutoCompleteInfoPresenter.class, LoginWayPresenter.class})
public class SmsPhoneViewFragment extends ViewFragment implements IAuthLoginView, ILoginWayView, ISmsPhoneView {
    private Bundle mArgsBundle;

    private View mRootView;

    private PhoneInputView mPhoneInputView;

    private Button mSendMsgBtn;

    private TextView mAccountLoginTV;

    private TextView mAccounhelpTV;

    private AuthLoginInputView mAuthLoginInputView;

    private QihooLoginWayView mLoginWayView;

    private ProtocolView mProtocolView;

    // The bundle flag "qihoo_account_is_hide_account_login" defaults to false, so the link is
    // shown unless the caller sets the flag to true.
    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(R.id.account_login_btn);
        if (mArgsBundle.getBoolean("qihoo_account_is_hide_account_login", false)) {
            mAccountLoginTV.setVisibility(View.GONE);
        } else {
            mAccountLoginTV.setVisibility(View.VISIBLE);
            mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the link switches to the phone-and-password login view, passing
                    // along the same argument bundle.
                    showView("qihoo_account_phone_pwd_login_view", mArgsBundle, true);
                }
            });
        }
    }

    // The login-way widget is told which screen it sits on through this screen's own view key.
    // `AuthLoginInputView` receives the same key below.
    private void initLoginWay() {
        mLoginWayView = new QihooLoginWayView(this, mRootView, mArgsBundle);
        mLoginWayView.updateView("qihoo_account_sms_phone_login_view");
    }

    // `savedInstanceState` here and `mArgsBundle` are the same object, because `onCreateView`
    // assigns the field just before calling this method.
    private void initViews(Bundle savedInstanceState) {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView, savedInstanceState);
        int titleResId = R.string.qihoo_accounts_sms_verify_login_item;
        titleBar.updateSpecialTitle(mArgsBundle, "qihoo_account_phone_login_page_title", titleResId);

        titleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_account_phone_login_page_sub_title",
                R.string.qihoo_accounts_default_sub_title);

        // The title, subtitle and logo are each set from the bundle. The title and subtitle calls
        // also receive a default string resource.
        titleBar.updateLogo(savedInstanceState);

        mPhoneInputView = new PhoneInputView(this, mRootView);
        mSendMsgBtn = (Button) mRootView.findViewById(R.id.login_btn);

        // `initAccountLoginTV` and `initLoginWay` look up views in `mRootView`, so they run only
        // after the layout has been inflated.
        initAccountLoginTV();
        initLoginWay();

        mAuthLoginInputView = new AuthLoginInputView(this, mRootView);
        mAuthLoginInputView.updateView("qihoo_account_sms_phone_login_view");

        String licenseUrl = savedInstanceState.getString("qihoo_account_license_url");
        String privacyUrl = savedInstanceState.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);

        // Pressing enter in the phone field clicks the send button, which runs whatever callback
        // `setSendSmsListener` registered.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mSendMsgBtn.performClick();
            }
        }, mPhoneInputView);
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
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle is stored before the branch, so `mArgsBundle` is replaced on every call,
        // including calls that reuse an already built view.
        mArgsBundle = savedInstanceState;
        // The view is built once. On reuse it is detached from its previous parent so the caller
        // can attach it again without Android throwing.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sms_phone_view, container, false);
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
    public void setAuthClickListener(IAuthClickListener listener) {
        mAuthLoginInputView.setAuthClickListener(listener);
    }

    @Override
    public void setClickListener(ILoginWayClickListener listener) {
        mLoginWayView.setClickListener(listener);
    }

    @Override
    public void setCountryAction(UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void setLastLoginPhoneNumber(String countryCode, String lastLoginPhoneLogo, String lastLoginPhoneNumber) {
        // The country code is set before the number, so both parts of the last-used phone are
        // restored together.
        mPhoneInputView.setCountryCode(countryCode);
        mPhoneInputView.setInputValue(lastLoginPhoneNumber);
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mPhoneInputView.setInputValue(phoneNumber);
        // After the number is filled in, the cursor moves to the end of the text, ready for
        // further typing.
        EditTextUtil.selectionEnd(mPhoneInputView.getInputEditText());
    }

    @Override
    public void setSendSmsListener(final UserActionCallback callback) {
        // Each call replaces the earlier listener. A null callback makes taps do nothing.
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.showCountryCode(isShow);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String mobileLogo) {
        mPhoneInputView.setCountryCode(countryCode);
    }
}
