/*
 * View half of the e-mail registration page, bound to EmailRegisterPresenter by the annotation.
 * onCreateView inflates the layout once. It builds the title bar from args, the e-mail, captcha,
 * code and password wrappers, and the agreement line with the licence and privacy URLs from args.
 * The presenter reads values through the getters and installs actions through the setters, and it
 * calls showCaptcha when a captcha is needed. The root view is reused when the view is recreated.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.EmailRegisterPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IEmailRegisterView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.EmailSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

/**
 * 邮箱注册: the e-mail address, the code sent to it, a password and the agreement; a link goes to
 * the mobile registration.
 */
@ViewPresenter(EmailRegisterPresenter.class)
public class EmailRegisterFragment extends ViewFragment implements IEmailRegisterView {
    private View mRootView;
    private QihooAccountInputView mEmailInputView;
    private CaptchaInputView mCaptchaInputView;
    private EmailSmsCodeInputView mEmailSmsCodeInputView;
    private PasswordInputView mPasswordInputView;
    private ProtocolView mProtocolView;
    private Button mRegisterBtn;

    /**
     * SpecialTitleBar takes the title, subtitle and logo from args, with a resource string passed
     * for the title.
     */
    private void initViews(Bundle args) {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView, args);
        titleBar.updateSpecialTitle(args, "qihoo_account_email_register_page_title", R.string.qihoo_accounts_email_register);
        titleBar.updateSpecialSubTitle(args, "qihoo_account_email_register_page_sub_title");
        titleBar.updateLogo(args);
        mEmailInputView = new QihooAccountInputView(this, mRootView);
        mEmailInputView.setLabelImage(R.drawable.qihoo_accounts_email);
        mEmailInputView.getInputEditText().setHint(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_register_email_input_hint));
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mEmailSmsCodeInputView = new EmailSmsCodeInputView(this, mRootView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mRegisterBtn = (Button) mRootView.findViewById(R.id.register_btn);
        // A null or empty URL hides its link, since ProtocolView.link sets such a view to GONE.
        mProtocolView = new ProtocolView(this, mRootView, args.getString("qihoo_account_license_url"),
                args.getString("qihoo_account_privacy_url"));
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Inflate once; a recreated view reuses this tree so entered values stay.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_email_register, container, false);
            initViews(args);
        } else {
            // Detaches the kept root from its old container, because a view that still has a
            // parent cannot be added to the new one.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public String getEmail() {
        return mEmailInputView.getInputValue();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public int getRegisterAccountColor() {
        // Resolves the colour resource against the host activity.
        return ResourceReadUtils.getColor(getAppViewActivity(), R.color.qihoo_accounts_has_registed_color);
    }

    @Override
    public String getSmsCode() {
        return mEmailSmsCodeInputView.getInputValue();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void setMobileRegisterAction(UserActionCallback callback) {
        click(R.id.mobile_register_btn, callback);
    }

    @Override
    public void setRegisterAction(UserActionCallback callback) {
        click(R.id.register_btn, callback);
    }

    @Override
    public void setSendSmsListener(UserActionCallback callback) {
        mEmailSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback listener) {
        // Each call replaces both the bitmap and the re-captcha action.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(listener);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mEmailSmsCodeInputView.showSmsCountdown120s();
    }

    /**
     * A null callback is tolerated: the tap then does nothing, but the listener still replaces any
     * earlier one.
     */
    private void click(int id, final UserActionCallback callback) {
        mRootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }
}
