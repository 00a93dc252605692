/*
 * Fragment view for completing an account with a phone number: a phone input with country code,
 * captcha, SMS code and password fields, plus a complete button and a jump view. Widgets are built
 * once on first inflation, and the root is reused after that. Getters return the current text of
 * each field. Setters attach UserActionCallback objects to the complete button, the jump view,
 * phone focus changes, the country picker and the SMS sender. Show methods push captcha images,
 * country codes, password visibility and the SMS countdown into the widgets.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * CompleteUserInfo View
 * 补充用户信息
 * @see CompleteUserInfoPresenter
 */
@ViewPresenter(CompleteUserInfoPresenter.class)
public class CompleteUserInfoViewFragment extends ViewFragment implements ICompleteUserInfoView {

    /**
     * Inflated once; reused on later onCreateView calls together with every widget bound to it.
     */
    private View mRootView;

    private PhoneInputView mPhoneInputView;

    private MobileSmsCodeInputView mMobileSmsCodeInputView;

    private CaptchaInputView mCaptchaInputView;

    private PasswordInputView mPasswordInputView;

    private View mCompleteView;
    private View mJumpView;

    /**
     * Called only on first inflation. The captcha widget is created before the SMS code widget,
     * which takes it in its constructor.
     */
    private void initView(Bundle b){
        TitleBar titleBar = new TitleBar(this,mRootView,b);
        titleBar.updateTitle(R.string.qihoo_accounts_complete_user_info_phone);

        mPhoneInputView = new PhoneInputView(this,mRootView);

        mCaptchaInputView = new CaptchaInputView(this,mRootView);

        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this,mRootView,mCaptchaInputView);

        mPasswordInputView = new PasswordInputView(this,mRootView);

        mPasswordInputView.setIsShowPsw(true);

        // The action reads mCompleteView when Enter is pressed, not now. That field is assigned
        // just below and is set by then, so Enter in any of the four fields clicks the complete
        // button.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mCompleteView.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);

        mCompleteView = mRootView.findViewById(R.id.login_btn);
        mJumpView = mRootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);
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
    public String getPassword() {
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
        return mCaptchaInputView.isVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init view
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.view_fragment_complete_user_info, container, false);
            initView(savedInstanceState);
        }
        // reuse
        else{
            // remove from its parent.
            ViewParent parent = mRootView.getParent();
            // Detach the kept root from its previous container; a View can only have one parent.
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setCompleteUserInfoListener(final UserActionCallback callback) {
        // Needs onCreateView first; the callback is called without a null check, as with the jump
        // listener.
        mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        mJumpView.setVisibility(visibility);
    }

    @Override
    public void setJumpClickListener(final UserActionCallback callback) {
        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setPhoneFocusChangeListener(final UserActionCallback callback) {
        // hasFocus is ignored, so the callback runs both when the phone field gains focus and when
        // it loses it.
        EditTextUtil.setOnFocusChangeListener(mPhoneInputView.getInputEditText(), new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(callback != null) callback.call();
            }
        });
    }

    @Override
    public void setSelectCountryListener(final UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void setSendSmsCodeListener(final UserActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showCaptcha(Bitmap captchaBitmap, UserActionCallback callback) {
        // The callback becomes the captcha widget's re-captcha action alongside the new image.
        mCaptchaInputView.showCaptcha(captchaBitmap);
        mCaptchaInputView.setReCaptchAction(callback);
    }

    @Override
    public void showCountry(final String countryCode, String countryName) {
        mPhoneInputView.setCountryCode(countryCode);
    }

    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.showCountryCode(isShow);
    }

    @Override
    public void showPasswordView(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden password field takes no layout space.
        mPasswordInputView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSmsCountdown() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }
}
