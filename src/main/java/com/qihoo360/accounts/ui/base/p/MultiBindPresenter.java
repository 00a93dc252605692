/*
 * Shows a multi-bind prompt and, once the user confirms with the protocol box checked, hands the
 * mobile from the arguments back to the caller. onCreate formats and shows the tip and stores the
 * mobile, and onResume wires the continue button.
 */
package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IMultiBindView;

public class MultiBindPresenter extends AbsBasePresenter<IMultiBindView> {

    public static String EXTRA_KEY_TIPS = "key.multibind.tips";
    public static String EXTRA_KEY_MOBILE = "key.multibind.mobile";

    private String mTips;
    private String mMobile;

    /**
     * Turns each "$$" into a line break, so "a$$b" becomes "a", newline, "b". Empty or null input
     * returns "" and leaves mTips unchanged.
     */
    private String parseTips(String original) {
        String result = "";
        if (TextUtils.isEmpty(original)) {
            return result;
        }

        mTips = original.replace("$$", "\n");
        return mTips;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        mTips = args.getString(EXTRA_KEY_TIPS);
        String tips = parseTips(mTips);
        mView.showPrompt(tips);

        mMobile = args.getString(EXTRA_KEY_MOBILE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.onContinueButtonClick(new UserActionCallback() {
            @Override
            public void call() {
                // With the box checked, it returns the mobile as the "data" extra with result -1;
                // unchecked, it only shows a toast and stays.
                if (mView.isProtocolChecked()) {
                    Intent data = new Intent();
                    data.putExtra("data", mMobile);
                    mActivity.backView(-1, data);
                } else {
                    ToastManager.getInstance().showToast(
                            mActivity,
                            ResourceReadUtils.getString(mActivity,
                                    R.string.qihoo_accounts_multi_bind_protocol_toast));
                }
            }
        });
    }
}
