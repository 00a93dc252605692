/*
 * Screen where the user enters an SMS code sent to a phone number, with the masked number shown in
 * the subtitle. The code input is set up so that, once the value 6 is given to `EditTextUtil` with
 * an action, finished typing can press the hidden login button automatically. The presenter
 * registers the login and send-SMS callbacks, reads the code through `getSmsCode`, and can fill in
 * a code with `fillSmsCode`. When `fillSmsCode` receives an empty code, it reveals the login
 * button. From then on, typing no longer triggers the button, and the user must tap it.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.SmsVerifyPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.v.ISmsVerifyView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(SmsVerifyPresenter.class)
public class SmsVerifyViewFragment extends ViewFragment implements ISmsVerifyView {
    private Bundle mArgsBundle;

    private View mRootView;

    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private Button mLoginBtn;

    private void initViews(Bundle args) {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView, args);
        int titleResId = R.string.qihoo_accounts_sms_input_login_item;
        // The title and subtitle keys are read from `mArgsBundle`, which `onCreateView` assigns to
        // the same bundle as `args` before calling this method.
        titleBar.updateSpecialTitle(mArgsBundle, "qihoo_account_sms_verify_page_title", titleResId);

        titleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_account_sms_verify_page_sub_title");

        // If the bundle carries no country, the default country from `CountrySelectUtil` is used,
        // so `country` is never null below.
        Country country = (Country) args.getParcelable("key.sms.country");
        if (country == null) {
            country = CountrySelectUtil.getDefaultCountry(mActivity);
        }
        String countryCode = country.getCountryCode();
        // A missing mobile falls back to "", in which case only the country code is passed to the
        // mask.
        String mobile = args.getString("key.sms.mobile", "");

        // The country code and the mobile are concatenated with no separator before masking. The
        // masked result follows the localized prefix text and one space.
        StringBuffer subTitle = new StringBuffer(ResourceReadUtils.getString(getAppViewActivity(),
                R.string.qihoo_accounts_sms_input_login_sub_item)).append(" ").append(MobileMaskUtil.mask(countryCode + mobile));
        // The subtitle update is called a second time, now with the masked-number text.
        titleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_account_sms_verify_page_sub_title", subTitle.toString());


        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        // The shared button is relabelled with this screen's relogin text.
        mLoginBtn.setText(R.string.qihoo_accounts_login_sms_relogin);
        // The input is built with null in place of a captcha view, because this screen has none.
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, null);

        EditTextUtil.setAfterTextChangedAction(6, new EditTextUtil.Action() {
            @Override
            public void execute() {
                // The automatic click fires only while the login button is not visible. Once
                // `fillSmsCode` has shown the button, the user must submit manually.
                if (mLoginBtn.getVisibility() != View.VISIBLE) {
                    mLoginBtn.performClick();
                }
            }
        }, mMobileSmsCodeInputView);
        // The keyboard is raised on the code field as soon as the view is built.
        EditTextUtil.setKeyBoardVisiable(getAppViewActivity(), mMobileSmsCodeInputView.getInputEditText());
    }

    @Override
    public void fillSmsCode(String smsCode) {
        // `TextUtils.isEmpty` is true for both null and "", so either value takes the else branch
        // and reveals the login button.
        if (!TextUtils.isEmpty(smsCode)) {
            mMobileSmsCodeInputView.setInputValue(smsCode);
            // The cursor is placed after the filled code, at the length of the value read back
            // from the widget.
            mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
        } else {
            mLoginBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mArgsBundle = savedInstanceState;
        // Setup runs only on first inflation. A reused view is detached from its old parent so it
        // can be attached again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sms_verify, container, false);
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
        // Each call replaces the previous listener. A null callback makes taps do nothing.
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
    public void setSendSmsListener(final UserActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }
}
