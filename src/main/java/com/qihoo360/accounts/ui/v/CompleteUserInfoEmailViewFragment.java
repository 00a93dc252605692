/*
 * View half of the e-mail completion page, bound to CompleteUserInfoEmailPresenter by the
 * annotation. onCreateView inflates the layout once and builds the title bar and the input
 * wrappers. The presenter then reads field values through the getters and installs button
 * callbacks through the setters. The root view and wrappers are kept when the view is recreated,
 * so entered text stays.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoEmailPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoEmailView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.EmailSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * Completes a third-party account with an e-mail address: the address, the code sent to it, and a
 * skip link where the host lets the user skip.
 */
@ViewPresenter(CompleteUserInfoEmailPresenter.class)
public class CompleteUserInfoEmailViewFragment extends ViewFragment implements ICompleteUserInfoEmailView {
    /**
     * Inflated once and reused. Every getter and setter reads through it, so none may run before
     * onCreateView.
     */
    private View mRootView;
    private QihooAccountInputView mEmailInputView;
    private CaptchaInputView mCaptchaInputView;
    private EmailSmsCodeInputView mEmailSmsCodeInputView;

    /**
     * The wrappers look up their views under mRootView, so it must already be inflated.
     */
    private void initView(Bundle args) {
        new TitleBar(this, mRootView, args).updateTitle(R.string.qihoo_accounts_complete_user_info_email);
        mEmailInputView = new QihooAccountInputView(this, mRootView);
        mEmailInputView.setLabelImage(R.drawable.qihoo_accounts_email);
        mEmailInputView.getInputEditText().setHint(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_register_email_input_hint));
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mEmailSmsCodeInputView = new EmailSmsCodeInputView(this, mRootView);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // The first creation inflates and initializes; later calls reuse the old tree.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_complete_user_info_email, container, false);
            initView(args);
        } else {
            // A reused view may still be attached to the previous container. Detaching it avoids
            // the exception addView throws for a child that already has a parent.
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
    public String getEmailSmsCode() {
        return mEmailSmsCodeInputView.getInputValue();
    }

    @Override
    public void setCompleteUserInfoListener(UserActionCallback callback) {
        click(R.id.login_btn, callback);
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        // visibility is one of View's visibility constants, passed through unchanged.
        mRootView.findViewById(R.id.qihoo_accounts_bind_phone_jump).setVisibility(visibility);
    }

    @Override
    public void setJumpClickListener(UserActionCallback callback) {
        click(R.id.qihoo_accounts_bind_phone_jump, callback);
    }

    @Override
    public void setSendSmsCodeListener(UserActionCallback callback) {
        mEmailSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showSmsCountdown() {
        // Hands the 120-second resend countdown to the code field.
        mEmailSmsCodeInputView.showSmsCountdown120s();
    }

    /**
     * callback must be non-null: each tap calls it without a check.
     */
    private void click(int id, final UserActionCallback callback) {
        mRootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }
}
