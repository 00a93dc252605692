/*
 * Fragment view for the SMS captcha verification screen: it inflates one layout holding a captcha
 * input and a login button, and implements ICaptchaVerifyView by returning the captcha text and
 * attaching a callback to the button. The root view and widgets are created on the first
 * onCreateView and reused afterwards. Setup also passes the captcha field to EditTextUtil for
 * keyboard display.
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
import com.qihoo360.accounts.ui.base.p.CaptchaVerifyPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ICaptchaVerifyView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(CaptchaVerifyPresenter.class)
public class CaptchaVerifyViewFragment extends ViewFragment implements ICaptchaVerifyView{

    private View mRootView;

    /**
     * Bundle from onCreateView; supplies the keys used for the title and subtitle.
     */
    private Bundle mArgsBundle;

    private Button mSendMsgBtn;
    private CaptchaInputView mCaptchaInputView;

    /**
     * Must run after mRootView is inflated; each title call passes mArgsBundle, a key and a string
     * resource.
     */
    private void initViews(Bundle b) {
        SpecialTitleBar titleBar = new SpecialTitleBar(this,mRootView,b);
        titleBar.updateSpecialTitle(mArgsBundle, "qihoo_account_sms_captcha_verify_page_title",
                R.string.qihoo_accounts_sms_captcha_verify_login_item);
        titleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_account_sms_captcha_verify_page_sub_title",
                R.string.qihoo_accounts_sms_captcha_verify_login_sub_item);
        mCaptchaInputView = new CaptchaInputView(this,mRootView);
        mSendMsgBtn = (Button) mRootView.findViewById(R.id.login_btn);
        // Enter in the captcha field clicks mSendMsgBtn, so it triggers whatever callback
        // setSendSmsListener attached.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mSendMsgBtn.performClick();
            }
        }, mCaptchaInputView);
        // Runs only on first inflation, not when the root is reused.
        EditTextUtil.setKeyBoardVisiable(getAppViewActivity(),mCaptchaInputView.getInputEditText());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before initViews reads it for the title bar.
        mArgsBundle = savedInstanceState;

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_captcha_verify, container, false);
            initViews(savedInstanceState);
        } else {
            // remove from its parent.
            ViewParent parent = mRootView.getParent();
            // Detach the reused root from its old container, since a View may have only one
            // parent.
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setSendSmsListener(final UserActionCallback callback) {
        // Valid only after onCreateView has set mSendMsgBtn; a null callback leaves the click with
        // no effect.
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) callback.call();
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap bitmap,UserActionCallback callback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(callback);
    }
}
