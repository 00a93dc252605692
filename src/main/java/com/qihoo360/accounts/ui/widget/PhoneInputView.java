/*
 * A phone number field with an optional country-code selector and a clear button. Only digits can
 * be typed. showCountryCode switches between a phone label icon and the code selector. When the
 * selector is shown, the code is reset to the default. getCountryCode reads the selector text, or
 * returns "+86" while the selector is hidden. Taps on the selector run the callback set through
 * setCountryCodeClickAction.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class PhoneInputView extends InputLayout {

    private View mDelView;
    private View mCountCodeLayout;
    private TextView mCountryCode;
    private UserActionCallback mCountryCodeClickAction;
    private ImageView mPhoneLabel;

    public PhoneInputView(ViewFragment fragment, View rootView) {
        super(fragment, rootView);
    }

    /**
     * Pads the code with trailing spaces to at least 4 characters and leaves longer codes
     * unchanged. For example, "+1" becomes "+1" plus two spaces, and "+852" is unchanged.
     * getCountryCode trims the padding off again.
     */
    private String appendCountryCodeWithBlank(String countryCode) {
        int codeSize = countryCode.length();
        StringBuilder sb = new StringBuilder(countryCode);
        if (codeSize < 4) {
            // 区号不足4位时用空格补齐
            for (int i = codeSize; i < 4; i++) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public String getCountryCode() {
        if (mCountCodeLayout.getVisibility() == View.VISIBLE) {
            // The trim strips the padding added by appendCountryCodeWithBlank.
            return mCountryCode.getText().toString().trim();
        } else {
            return "+86";
        }
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_phone_et;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_phone_input_layout;
    }

    @Override
    protected void initView() {
        super.initView();
        mDelView = mRootView.findViewById(R.id.qihoo_accounts_phone_del);
        mPhoneLabel = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_phone_label);
        mCountCodeLayout = mRootView.findViewById(R.id.country_code_layout);
        mCountryCode = (TextView) mRootView.findViewById(R.id.qihoo_accounts_country_code);
        mCountCodeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCountryCodeClickAction != null) {
                    mCountryCodeClickAction.call();
                }
            }
        });
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
        // DigitsKeyListener(false, false) allows no sign and no decimal point, so only the digits
        // 0 to 9 can be typed.
        getInputEditText().setKeyListener(new DigitsKeyListener(false, false));
    }

    public void setCountryCode(String countryCode) {
        // A null or empty code falls back to the app's default country code string.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = ResourceReadUtils.getString(mViewFragment.getAppViewActivity(),
                    R.string.qihoo_accounts_default_country_code);
        }
        mCountryCode.setText(appendCountryCodeWithBlank(countryCode));
    }

    public void setCountryCodeClickAction(UserActionCallback countryCodeClickAction) {
        this.mCountryCodeClickAction = countryCodeClickAction;
    }

    public void showCountryCode(boolean isShow) {
        if (isShow) {
            mPhoneLabel.setVisibility(View.GONE);
            mCountCodeLayout.setVisibility(View.VISIBLE);
            // Passing "" resets the selector to the default each time it is shown, replacing any
            // code chosen earlier.
            setCountryCode("");
        } else {
            mPhoneLabel.setVisibility(View.VISIBLE);
            // While hidden, getCountryCode ignores the selector text and returns "+86".
            mCountCodeLayout.setVisibility(View.GONE);
        }
    }

}
