/*
 * Fragment view for the phone step of completing user info: a single phone input with country
 * code, a send-SMS button and a jump view. On first inflation it fills the title bar and logo from
 * the Bundle, focuses the phone field and passes it to EditTextUtil for keyboard display; later
 * calls reuse the root. Callers read the phone number and country code, and attach callbacks to
 * sending, jumping and country selection.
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
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoPhonePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoPhoneView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(CompleteUserInfoPhonePresenter.class)
public class CompleteUserInfoPhoneViewFragment extends ViewFragment implements ICompleteUserInfoPhoneView{

    private View mRootView;

    private PhoneInputView mPhoneInputView;

    private View mSendSmsView;
    private View mJumpView;

    /**
     * Runs once, after inflation. The Bundle given to onCreateView supplies the title keys and the
     * logo.
     */
    private void initView(Bundle b) {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView, b);
        titleBar.updateSpecialTitle(b, "qihoo_account_bind_mobile_page_title",
                R.string.qihoo_accounts_bind_phone_title);
        titleBar.updateSpecialSubTitle(b, "qihoo_account_bind_mobile_top_tips");
        titleBar.updateLogo(b);
        mPhoneInputView = new PhoneInputView(this, mRootView);
        // mSendSmsView is read only when Enter fires, after it has been assigned below. Enter
        // therefore clicks the send button and runs the callback from setSendSmsCodeListener.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mSendSmsView.performClick();
            }
        }, mPhoneInputView);
        // Focus goes to the phone field, the same field the keyboard call below targets.
        EditTextUtil.setViewFocus(mPhoneInputView.getInputEditText());
        mSendSmsView = mRootView.findViewById(R.id.send_sms_btn);
        mJumpView = mRootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);
        EditTextUtil.setKeyBoardVisiable(getAppViewActivity(), mPhoneInputView.getInputEditText());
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
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init view
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_complete_user_info_phone, container, false);
            initView(savedInstanceState);
        }
        // reuse
        else {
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
    public void setJumpBtnVisibility(int visibility) {
        mJumpView.setVisibility(visibility);
    }

    @Override
    public void setJumpClickListener(final UserActionCallback callback) {
        // The callback is called without a null check, unlike in setSendSmsCodeListener, so a
        // non-null one must be passed.
        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setSelectCountryListener(final UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void setSendSmsCodeListener(final UserActionCallback callback) {
        // Needs onCreateView first; a null callback makes the click do nothing.
        mSendSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCountry(final String countryCode, String countryName) {
        mPhoneInputView.setCountryCode(countryCode);
    }

    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.showCountryCode(isShow);
    }
}
