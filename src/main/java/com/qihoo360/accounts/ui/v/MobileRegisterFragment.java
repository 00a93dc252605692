/*
 * Builds the phone registration screen: country code and number, image captcha, SMS code,
 * password, a terms view, a register button, and links to account login and to email registration.
 * The incoming bundle drives the title, subtitle and logo, the protocol URLs, and whether the
 * account-login link is shown and where it leads. Other code reads the entered values through the
 * getters and checks isProtocolChecked. It attaches behaviour through the set…Action and
 * set…Listener methods, which need onCreateView to have built the widgets first.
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
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.MobileRegisterPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IMobileRegisterView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

/**
 * 手机注册
 */
@ViewPresenter(MobileRegisterPresenter.class)
public class MobileRegisterFragment extends ViewFragment implements IMobileRegisterView {

    private View mRootView;
    /**
     * Replaced on every onCreateView call. The account-login click handlers read this field when
     * clicked, so they use the latest bundle rather than the one from the first build.
     */
    private Bundle mArgsBundle;

    private PhoneInputView mPhoneInputView;

    private CaptchaInputView mCaptchaInputView;

    private MobileSmsCodeInputView mMobileSmsCodeInputView;

    private PasswordInputView mPasswordInputView;

    private ProtocolView mProtocolView;

    private TextView mAccountLoginTV;

    private TextView mEmailRegisterTV;

    private Button mRegisterBtn;

    /**
     * 初始化已经有账号登录按钮
     */
    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(R.id.account_login_btn);
        // Hiding wins over the phone-only flag: when qihoo_account_is_hide_account_login is true,
        // the link is gone whatever isOnlyPhone says. Both flags default to false, and that
        // combination leads to the general login view.
        boolean isOnlyPhone = mArgsBundle.getBoolean("qihoo_account_is_only_phone_login", false);
        if (mArgsBundle.getBoolean("qihoo_account_is_hide_account_login", false)) {// 隐藏已有账号登录按钮
            mAccountLoginTV.setVisibility(View.GONE);
        } else {
            mAccountLoginTV.setVisibility(View.VISIBLE);
            if (isOnlyPhone) {// 只支持手机登录，切换到手机密码登录
                mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showView("qihoo_account_phone_pwd_login_view", mArgsBundle,
                                true);
                    }
                });
            } else { // 切换到账号登录
                mAccountLoginTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flag is cleared on the fragment's own bundle object, so it stays
                        // false in mArgsBundle afterwards and in any later navigation that passes
                        // it.
                        mArgsBundle.putBoolean("_quc_subpage_auto_login", false);
                        showView("qihoo_account_login_view", mArgsBundle, true);
                    }
                });
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews(Bundle savedInstanceState) {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView, savedInstanceState);
        titleBar.updateSpecialTitle(mArgsBundle, "qihoo_account_mobile_register_page_title", R.string.qihoo_accounts_register_phone);
        titleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_account_mobile_register_page_sub_title");
        titleBar.updateLogo(mArgsBundle);

        // 国家区号，手机号码输入框
        mPhoneInputView = new PhoneInputView(this, mRootView);

        // 验证码
        mCaptchaInputView = new CaptchaInputView(this, mRootView);

        // 输入验证码
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);

        // 设置密码
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.setIsShowPsw(true);

        // 注册
        mRegisterBtn = (Button) mRootView.findViewById(R.id.register_btn);

        // 已有帐号登录
        initAccountLoginTV();

        // 使用邮箱注册
        mEmailRegisterTV = (TextView) mRootView.findViewById(R.id.email_register_btn);

        // 协议
        String client = savedInstanceState.getString("qihoo_account_license_url");
        // The bundle must be non-null. getString yields null for a missing key, so ProtocolView
        // may receive null for either URL.
        String statement = savedInstanceState.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, client, statement);

        // 绑定键盘回车事件
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mRegisterBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);

    }

    @Override
    public void fillSmsCodeET(String smsCode) {
        mMobileSmsCodeInputView.setInputValue(smsCode);
        // Moves the cursor to the end of the filled code; for "735120" the selection moves to 6.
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
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public int getRegisterAccountColor() {
        // Read from the host activity's resources on each call.
        return ResourceReadUtils.getColor(this.getAppViewActivity(), R.color.qihoo_accounts_has_registed_color);
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mArgsBundle = savedInstanceState;
        // Builds once. Later calls reuse the widgets, the listeners and the login-link choice made
        // the first time, and only detach the root from its old parent, since a view can belong to
        // one parent at a time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_mobile_register, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                // remove from parent
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setCountryAction(UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void setRegisterAction(final UserActionCallback callback) {
        // A null callback leaves the button clickable but without effect.
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setSendSmsListener(UserActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }


    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback listener) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(listener);
    }

    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.showCountryCode(isShow);
    }


    @Override
    public void showEmailRegisterLink(boolean isShow, final UserActionCallback callback) {
        // Each call with true sets a new click listener over any earlier one. A call with false
        // only hides the link and leaves the last listener attached.
        if (isShow) {
            mEmailRegisterTV.setVisibility(View.VISIBLE);
            mEmailRegisterTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.call();
                    }
                }
            });
        } else {
            mEmailRegisterTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }


    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryName) {
        // Writes the code into the phone input, where getCountryCode reads it back.
        mPhoneInputView.setCountryCode(countryCode);
    }

}
