/*
 * Builds the change-password-by-email screen. It inflates a layout that holds either a typed email
 * field or a masked email label, plus a captcha, an emailed code input and a new-password field.
 * It exposes their values and action hooks through IModifyPwdEmailView for the presenter named in
 * the annotation. onCreateView inflates the root once and reuses it after that, and initViews then
 * wires the widgets over it on every call. Setters such as setEmail and setResetPasswordListener
 * use fields that initViews assigns, so they only work after onCreateView has run.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.qihoo360.accounts.ui.base.p.ModifyPwdEmailPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IModifyPwdEmailView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(ModifyPwdEmailPresenter.class)
public class ModifyPwdEmailViewFragment extends ViewFragment implements IModifyPwdEmailView {

    private TextView mMaskEmailView;
    private QihooAccountInputView mEmailInputView;
    private CaptchaInputView mCaptchaInputView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private PasswordInputView mPasswordInputView;
    private TextView mOtherWaysTV;
    private TitleBar mTitleBar;

    private Button mModifyPwdBtn;
    private View mRootView;

    /**
     * Email read from the args key "qihoo_account_verify_email". If it is null or empty, no email
     * is bound, and that choice drives both the layout visibility in initViews and the result of
     * isBindEmail.
     */
    private String mDefaultEmail;

    private void initViews(Bundle args) {
        // title bar
        mTitleBar = new TitleBar(this, mRootView, args);
        mTitleBar.updateTitle(R.string.qihoo_accounts_modify_pwd_title);

        mMaskEmailView = mRootView.findViewById(R.id.mask_email);

        // email
        mEmailInputView = new QihooAccountInputView(this, mRootView);
        mEmailInputView.setLabelImage(R.drawable.qihoo_accounts_email);
        mEmailInputView.getInputEditText()
                .setHint(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_register_email_input_hint));

        // args must be non-null here, because getString is called on it directly.
        mDefaultEmail = args.getString("qihoo_account_verify_email");
        // With no bound email, the user types one into mEmailInputView. Otherwise the masked label
        // layout shows instead, and its text comes from setEmail.
        if (TextUtils.isEmpty(mDefaultEmail)) {
            mRootView.findViewById(R.id.mask_email_layout).setVisibility(View.GONE);
            mEmailInputView.setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.mask_email_layout).setVisibility(View.VISIBLE);
            mEmailInputView.setVisibility(View.GONE);
        }

        // verifyCode
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);

        // password
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.getInputEditText()
                .setHint(
                        ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setIsShowPsw(true);

        // buttons
        mModifyPwdBtn = (Button) mRootView.findViewById(R.id.reset_pwd_btn);

        // Pressing Enter in the captcha, code or password field clicks the submit button, which
        // runs the callback installed by setResetPasswordListener. The email input is not in this
        // list, so Enter there does not submit.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {

            @Override
            public void execute() {
                mModifyPwdBtn.performClick();
            }
        }, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public String getCurrentEmail() {
        return mEmailInputView.getInputValue();
    }

    @Override
    public String getEmailSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public Boolean isBindEmail() {
        // True only when a non-empty email came in through the args, which matches the branch in
        // initViews that hid the email input.
        return !TextUtils.isEmpty(mDefaultEmail);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {

        // The root view is cached across calls. If it is still attached to an earlier container,
        // it is removed first, because an Android view cannot be added to a second parent.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.view_fragment_modify_pwd_email, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        // Runs on the first call and on every later call, so after each onCreateView the fields
        // point to freshly built wrapper objects over the same cached views.
        initViews(args);
        return mRootView;
    }

    @Override
    public void setEmail(String email) {
        mMaskEmailView.setText(email);
    }

    @Override
    public void setOnTitleBarBackClickListener(View.OnClickListener listener) {
        mTitleBar.setOnBackClickListener(listener);
    }

    @Override
    public void setResetPasswordListener(final UserActionCallback callback) {
        mModifyPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback makes the click do nothing.
                if (null != callback) {
                    callback.call();
                }
            }
        });
    }

    /**
     * 发送邮件验证码监听
     */
    @Override
    public void setSendEmailSmsListener(UserActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback reCaptchaAction) {
        // Shows the captcha image, then stores the action that the captcha view can use to ask for
        // a new one.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaAction);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }
}
