/*
 * Fragment view for the bind-mobile screen: it inflates one layout holding phone, captcha and SMS
 * code inputs and a bind button, and builds the input widgets over it once. The methods implement
 * IBindMobileView. Getters return the current text of each field. Setters attach
 * UserActionCallback objects to the bind button, the SMS sender and the country code picker. Show
 * methods push captcha images, the SMS countdown and country codes into the widgets. The root view
 * is kept after the first onCreateView, so the widget fields and any listeners already attached
 * survive later calls.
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
import com.qihoo360.accounts.ui.base.p.BindMobilePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IBindMobileView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(BindMobilePresenter.class)
public class BindMobileFragment extends ViewFragment implements IBindMobileView{

    /**
     * Inflated once and kept across onCreateView calls; every widget field below is bound to views
     * inside it.
     */
    private View mRootView;

    /**
     * Bundle handed to onCreateView; the title bar reads its title and subtitle keys from it.
     */
    private Bundle mArgsBundle;

    private Button mLoginBtn;

    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;

    /**
     * Builds the title bar and input widgets over mRootView, so it must run after inflation. The
     * captcha widget is created before the SMS code widget because the SMS code widget takes it as
     * a constructor argument.
     */
    private void initViews(Bundle b) {
        SpecialTitleBar titleBar = new SpecialTitleBar(this,mRootView,b);
        titleBar.updateSpecialTitle(mArgsBundle,"qihoo_account_bind_mobile_page_title",
                R.string.qihoo_accounts_bind_phone_title);
        titleBar.updateSpecialSubTitle(mArgsBundle,"qihoo_account_bind_mobile_top_tips");
        titleBar.updateLogo(b);
        mPhoneInputView = new PhoneInputView(this,mRootView);
        mCaptchaInputView = new CaptchaInputView(this,mRootView);
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this,mRootView,mCaptchaInputView);
        mLoginBtn = (Button) mRootView.findViewById(R.id.bind_btn);
        // The action reads mLoginBtn only when Enter fires and clicks it, so a keyboard submit
        // from any of the three inputs runs the same callback that setBindMobileListener attached
        // to the button.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mPhoneInputView,mCaptchaInputView,mMobileSmsCodeInputView);
    }

    @Override
    public void fillSmsCodeET(String code) {
        mMobileSmsCodeInputView.setInputValue(code);
        // Places the cursor after the text just set, using the value read back from the widget;
        // for code "123456" the selection index is 6.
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
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initViews, which reads mArgsBundle for the title and subtitle.
        mArgsBundle = savedInstanceState;

        // Widgets are built only on first inflation; on later calls the same root, widgets and
        // listeners are returned.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_bind_mobile, container, false);
            initViews(savedInstanceState);
        } else {
            // remove from its parent.
            ViewParent parent = mRootView.getParent();
            // A View can have only one parent, so the kept root is detached from its previous
            // container before it is returned to be attached again.
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setBindMobileListener(final UserActionCallback callback) {
        // Requires onCreateView to have run, because mLoginBtn stays null until initViews sets it.
        // A null callback makes the click do nothing.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) callback.call();
            }
        });
    }

    @Override
    public void setCountryAction(final UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void setPhoneNumber(String actionId) {
        mPhoneInputView.setInputValue(actionId);
        // Moves the cursor to the end of the phone number just written.
        EditTextUtil.selectionEnd(mPhoneInputView.getInputEditText());
    }

    @Override
    public void setSendSmsListener(UserActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback callback) {
        mCaptchaInputView.showCaptcha(bitmap);
        // The callback is handed to the captcha widget as its re-captcha action, alongside the new
        // image.
        mCaptchaInputView.setReCaptchAction(callback);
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
    public void updateSelectedCountryInfo(String cc, String cn) {
        mPhoneInputView.setCountryCode(cc);
    }
}
