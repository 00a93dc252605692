/*
 * Wraps an SMS verification code field in an input layout and adds a delete button and a send-code
 * button. initView looks up both views and builds the default countdown format and resend text
 * from string resources. The setters can then replace those texts. A click on the send button only
 * runs the action given to setSendSmsCodeAction. Call the setters after initView, because initView
 * assigns the send button and overwrites both stored texts.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
// import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class SmsCodeInputView extends InputLayout implements View.OnClickListener {
    protected View mDelView;

    protected TextView mSendSmsCodeView;

    protected String mSendAgainText;

    /**
     * Keeps a %s placeholder for the remaining time. The default puts one between two resource
     * strings, and setSendCountDownTextFormat refuses any format without one.
     */
    protected String mCountDownFormatStr;

    protected UserActionCallback mSendSmsCodeAction;

    // Hidden by showSmsCountdown120s() when it is visible
    private CaptchaInputView mCaptchaView;

    protected Context mContext;

    /**
     * The captcha view may be null, and hideCaptchaView then does nothing.
     */
    public SmsCodeInputView(ViewFragment viewFragment, View rootView, CaptchaInputView captchaView) {
        super(viewFragment, rootView);
        mCaptchaView = captchaView;
    }

    /**
     * Joins the first resource, a literal %s and the last resource. For example, "Resend in " and
     * "s" would give "Resend in %ss".
     */
    private String getDefaultCountDownFormatStr() {
        return ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), R.string.qihoo_accounts_register_down_sms_captcha_send_time_first) + "%s"
                + ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), R.string.qihoo_accounts_register_down_sms_captcha_send_time_last);
    }

    @Override
    protected void initView() {
        super.initView();

        mDelView = mRootView.findViewById(R.id.qihoo_accounts_sms_del);
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);

        mSendSmsCodeView = (TextView) mRootView.findViewById(R.id.qihoo_accounts_send_sms_code);
        mSendSmsCodeView.setOnClickListener(this);
        // mContext stays null until initView runs.
        mContext = mViewFragment.getAppViewActivity();
        mCountDownFormatStr = getDefaultCountDownFormatStr();
        mSendAgainText = ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), R.string.qihoo_accounts_sms_code_send);
    }

    private void hideCaptchaView() {
        if (mCaptchaView != null) {
            if (mCaptchaView.isVisible()) {
                mCaptchaView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_sms_code_input_layout;
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_sms_code;
    }

    public void setInputEditTextSelection(int index) {
        getInputEditText().setSelection(index);
    }

    public void setInputEditTextHint(String hint) {
        getInputEditText().setHint(hint);
    }

    /**
     * Null or empty text is ignored and the current label stays. This setter writes straight to
     * the button, so initView must have run or mSendSmsCodeView is still null.
     */
    public void setSendNormalText(String smsText) {
        if (!TextUtils.isEmpty(smsText)) {
            mSendSmsCodeView.setText(smsText);
        }
    }

    public void setSendAgainText(String againText) {
        if (!TextUtils.isEmpty(againText)) {
            mSendAgainText = againText;
        }
    }

    /**
     * Keeps the previous format when the new one is null, empty or has no %s, so the stored format
     * always has a placeholder.
     */
    public void setSendCountDownTextFormat(String format) {
        if (TextUtils.isEmpty(format)) {
            return;
        }
        if (!format.contains("%s")) {
            return;
        }
        this.mCountDownFormatStr = format;
    }

    public void setSendSmsCodeAction(UserActionCallback action) {
        mSendSmsCodeAction = action;
    }

    public void showSmsCountDown(long time) {
        // SmsObserverUtil.startCodeTimer(mSendSmsCodeView, time, mCountDownFormatStr, mSendAgainText); // UNJOINED: sms-login
    }

    /**
     * Only hides the captcha view when it is present and visible.
     */
    protected void showSmsCountdown120s() {
        hideCaptchaView();
    }

    /**
     * Does nothing until an action is set, and the clicked view is not checked.
     */
    @Override
    public void onClick(View view) {
        if (mSendSmsCodeAction != null) {
            mSendSmsCodeAction.call();
        }
    }

}
