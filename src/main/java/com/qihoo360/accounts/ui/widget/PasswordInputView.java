/*
 * A password field with a show/hide toggle and a clear button. The mIsShowPsw flag drives
 * onPwdChange, which swaps the text transformation and the toggle icon together. The flag is
 * changed by tapping the icon or by calling setIsShowPsw. The value is read without trimming, so
 * spaces in a password are kept.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class PasswordInputView extends InputLayout {

    private View mDelView;
    private ImageView mPwdShowView;
    private boolean mIsShowPsw = false;

    public PasswordInputView(ViewFragment fragment, View rootView) {
        super(fragment, rootView);
    }

    /**
     * Plain text with the "show" icon when the flag is set; masked text with the "hide" icon
     * otherwise.
     */
    private void onPwdChange() {
        int pwdResId;
        if (mIsShowPsw) {
            mInputEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdResId = ResourceReadUtils.getImageResId(mViewFragment.getAppViewActivity(),
                    R.drawable.qihoo_accounts_password_show);
        } else {
            mInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdResId = ResourceReadUtils.getImageResId(mViewFragment.getAppViewActivity(), R.drawable.qihoo_accounts_password_hide);
        }
        mPwdShowView.setImageResource(pwdResId);
        // Keeps the cursor at the end of the text after the transformation swap.
        inputSelectionEnd();
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_password;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_layout_password;
    }

    @Override
    public String getInputValue() {
        // Overrides the trimming in InputLayout so leading and trailing spaces stay part of the
        // password.
        return mInputEditText.getText().toString();
    }

    @Override
    protected void initView() {
        super.initView();
        mDelView = mRootView.findViewById(R.id.qihoo_accounts_password_del);
        mPwdShowView = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_password_img);
        // Runs during construction, when the flag is still false, so the field starts masked.
        onPwdChange();
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
        mPwdShowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the flag and redraws the field and icon to match.
                mIsShowPsw = !mIsShowPsw;
                onPwdChange();
            }
        });
    }

    public void setIsShowPsw(boolean isShowPsw) {
        mIsShowPsw = isShowPsw;
        onPwdChange();
    }
}
