/*
 * Builds the screen for resetting a password by phone: country code and number, an image captcha,
 * an SMS code with a send button, a new password, a reset button and a link to other ways. Other
 * code reads the entered values through the getters and attaches behaviour through the
 * set…Listener and set…Action methods. Each of these needs onCreateView to have built the widgets
 * first. The getters and actions go straight to the wrapped input views. The incoming bundle sets
 * the title and also decides whether the other-ways link is shown.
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
import com.qihoo360.accounts.ui.base.p.FindPwdPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IFindPwdView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

/**
 * 手机找回密码
 */
@ViewPresenter(FindPwdPresenter.class)
public class FindPwdViewFragment extends ViewFragment implements IFindPwdView {

    private View mRootView;
    /**
     * Holds the bundle from the latest onCreateView call. The title bar reads it during the first
     * build.
     */
    private Bundle mArgsBundle;

    private PhoneInputView mPhoneInputView;

    private CaptchaInputView mCaptchaInputView;

    private MobileSmsCodeInputView mMobileSmsCodeInputView;

    private PasswordInputView mPasswordInputView;

    private Button mResetPwdBtn;

    private TextView mOtherWaysTV;

    /**
     * 初始化视图
     */
    private void initViews(Bundle savedInstanceState) {
        new SpecialTitleBar(this, mRootView, savedInstanceState).updateSpecialTitle(mArgsBundle, "", R.string.qihoo_accounts_findpwd_by_mobile_reset);
        // 国家区号，手机号码输入框
        mPhoneInputView = new PhoneInputView(this, mRootView);

        // 验证码
        mCaptchaInputView = new CaptchaInputView(this, mRootView);

        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);

        // 设置新密码
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.getInputEditText().setHint(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setIsShowPsw(true);

        // 重置密码
        mResetPwdBtn = (Button) mRootView.findViewById(R.id.reset_pwd_btn);

        // 其他方式
        mOtherWaysTV = (TextView) mRootView.findViewById(R.id.other_way_btn);
        // The bundle must be non-null here. When the key is absent the link stays visible; only an
        // explicit false hides it.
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
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);

    }

    @Override
    public void fillSmsCodeET(String smsCode) {
        // Moves the cursor to the end of the filled code; for "482913" the selection lands at
        // index 6.
        mMobileSmsCodeInputView.setInputValue(smsCode);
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
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public boolean isCaptchaVisiable() {
        // Reports whether the captcha input is currently shown, as CaptchaInputView decides.
        return mCaptchaInputView.isVisible();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mArgsBundle = savedInstanceState;
        // initViews runs only when the root is first inflated. Later calls reuse the same widgets
        // and listeners and only detach the root from its old parent, since a view can have just
        // one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_find_pwd, container, false);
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
    public void setCountryAction(final UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void setOtherWaysAction(final UserActionCallback callback) {
        // A null callback leaves the link clickable but without effect.
        mOtherWaysTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setResetPasswordListener(final UserActionCallback callback) {
        // A null callback leaves the button clickable but without effect. Enter-key submission
        // also arrives here through performClick.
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
    public void setSendSmsListener(UserActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }


    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback listener) {
        // Shows the captcha image and sets the callback used to request a fresh one.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(listener);
    }

    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.showCountryCode(isShow);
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
