/*
 * Builds the change-password-by-mobile screen. It inflates a layout that holds either a phone
 * input or a masked number label, plus a captcha, an SMS code input and a new-password field. It
 * serves them through IModifyPwdView to the presenter named in the annotation. The root view is
 * inflated once and reused, and initViews rewires the widgets over it on every onCreateView.
 * Whether a number came in through the args decides which phone widget is visible and what
 * isBindMobile reports. Methods that touch widget fields need initViews to have run first.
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
import com.qihoo360.accounts.ui.base.p.ModifyPwdPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IModifyPwdView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(ModifyPwdPresenter.class)
public class ModifyPwdViewFragment extends ViewFragment implements IModifyPwdView {

    private TextView mMaskMobileView;
    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private PasswordInputView mPasswordInputView;
    private TextView mOtherWaysTV;
    private TitleBar mTitleBar;

    private Button mModifyPwdBtn;
    private View mRootView;

    /**
     * Number from the args key "default_phone_number". If it is null or empty, the user must type
     * a phone number.
     */
    private String mDefaultMobile;

    private void initViews(Bundle args) {
        // title bar
        mTitleBar = new TitleBar(this, mRootView, args);
        mTitleBar.updateTitle(R.string.qihoo_accounts_modify_pwd_title);

        mMaskMobileView = mRootView.findViewById(R.id.mask_mobile);

        // mobile mask
        mPhoneInputView = new PhoneInputView(this, mRootView);

        // args must be non-null, since getString is called on it directly.
        mDefaultMobile = args.getString("default_phone_number");
        // An empty number shows the editable phone input. Otherwise the masked label layout shows,
        // and setMobile fills its text.
        if (TextUtils.isEmpty(mDefaultMobile)) {
            mRootView.findViewById(R.id.mask_mobile_layout).setVisibility(View.GONE);
            mPhoneInputView.setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.mask_mobile_layout).setVisibility(View.VISIBLE);
            mPhoneInputView.setVisibility(View.GONE);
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

        // Enter in the phone, captcha, code or password field clicks the submit button. Unlike the
        // email screen, the phone input is included here.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {

            @Override
            public void execute() {
                mModifyPwdBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);
    }

    @Override
    public void fillSmsCodeET(String strMsg) {
        // Puts the given text into the code field and moves the cursor to its end. For example,
        // filling "123456" puts the selection at index 6.
        mMobileSmsCodeInputView.setInputValue(strMsg);
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public String getCurrentMobile() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public Boolean isBindMobile() {
        // True only for a non-empty args number, which is the same test initViews used to hide the
        // phone input.
        return !TextUtils.isEmpty(mDefaultMobile);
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

        // The cached root is reused. If an earlier container still holds it, it is detached first,
        // because a view may have only one parent.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.view_fragment_modify_pwd, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        // Runs on every call, so the title bar and input wrappers are rebuilt over the same cached
        // views each time.
        initViews(args);
        return mRootView;
    }

    @Override
    public void setMobile(String mobile) {
        mMaskMobileView.setText(mobile);
    }

    @Override
    public void setOnTitleBarBackClickListener(View.OnClickListener listener) {
        mTitleBar.setOnBackClickListener(listener);
    }

    @Override
    public void setOtherWaysAction(UserActionCallback callback) {
    }

    @Override
    public void setResetPasswordListener(final UserActionCallback callback) {
        mModifyPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, the click is ignored.
                if (null != callback) {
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
    public void showCaptcha(Bitmap bitmap, UserActionCallback reCaptchaAction) {
        // Displays the captcha bitmap and keeps the action used to request a new one.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaAction);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }
}
