/*
 * Builds the screen for resetting a password by email: an email input, an image captcha, an
 * emailed code with a send button, a new password field, a reset button and an other-ways link.
 * The getters read the inputs back and the set…Listener methods attach behaviour; all of them need
 * onCreateView to have built the widgets first. The incoming bundle sets the title and decides
 * whether the other-ways link is shown.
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
import com.qihoo360.accounts.ui.base.p.FindPwdOtherPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IFindPwdOtherView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.EmailSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

/**
 * 邮箱找回密码
 */
@ViewPresenter(FindPwdOtherPresenter.class)
public class FindPwdViewOtherFragment extends ViewFragment implements
        IFindPwdOtherView {

    private View mRootView;
    private Bundle mArgsBundle;

    private QihooAccountInputView mEmailInputView;

    private CaptchaInputView mCaptchaInputView;

    private EmailSmsCodeInputView mEmailSmsCodeInputView;

    private PasswordInputView mPasswordInputView;

    private Button mResetPwdBtn;

    private TextView mOtherWaysTV;

    /**
     * 初始化视图
     */
    private void initViews(Bundle savedInstanceState) {
        new SpecialTitleBar(this, mRootView, savedInstanceState).updateSpecialTitle(mArgsBundle, "", R.string.qihoo_accounts_findpwd_by_mobile_reset);
        // 邮箱输入框
        mEmailInputView = new QihooAccountInputView(this, mRootView);
        // The general account input becomes an email field by changing its label icon and its
        // hint.
        mEmailInputView.setLabelImage(R.drawable.qihoo_accounts_email);
        mEmailInputView.getInputEditText().setHint(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_register_email_input_hint));

        // 验证码
        mCaptchaInputView = new CaptchaInputView(this, mRootView);

        // 邮箱验证码
        mEmailSmsCodeInputView = new EmailSmsCodeInputView(this, mRootView);

        // 设置新密码
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.getInputEditText().setHint(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setIsShowPsw(true);

        // 重置密码
        mResetPwdBtn = (Button) mRootView.findViewById(R.id.reset_pwd_btn);

        // 其他方式
        mOtherWaysTV = (TextView) mRootView.findViewById(R.id.other_way_btn);
        // The bundle must be non-null here. Only an explicit false for this key hides the link; an
        // absent key leaves it visible.
        boolean show_find_paw = savedInstanceState.getBoolean("qihoo_account_show_find_pwd", true);
        if (!show_find_paw) {
            mOtherWaysTV.setVisibility(View.GONE);
        }
        // 绑定键盘回车事件
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mResetPwdBtn.performClick();
            }
        }, mEmailInputView, mCaptchaInputView, mEmailSmsCodeInputView, mPasswordInputView);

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
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mArgsBundle = savedInstanceState;
        // Widgets and listeners are built once, with the first inflate. On later calls the same
        // root is detached from its old parent before it is returned, because a view that still
        // has a parent cannot be added to a new container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_find_pwd_email,
                    container, false);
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
    public void setResetPasswordListener(final UserActionCallback callback) {
        // A null callback leaves the button clickable but without effect.
        mResetPwdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setSendEmailSmsListener(UserActionCallback callback) {
        mEmailSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback listener) {
        // Shows the captcha image and sets the callback used to request a fresh one.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(listener);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mEmailSmsCodeInputView.showSmsCountdown120s();
    }

}
