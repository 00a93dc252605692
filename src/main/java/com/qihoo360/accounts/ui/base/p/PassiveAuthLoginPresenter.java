/*
 * Extends auto-complete-info auth login so that, when more user info is needed, it opens one of
 * three completion screens. It keeps the creation arguments and merges the generated completion
 * arguments into them for the next screen.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;

public class PassiveAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {

    private Bundle mRawArgs;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mRawArgs = args;
    }

    @Override
    public void onNeedCompleteInfo(String authAccount, String authType,
            boolean isRegister, String token, String needFullInfo) {

        // 关闭进度条
        closeDialog();

        // putAll writes into the original creation bundle, so those values persist in it.
        mRawArgs.putAll(CompleteUserInfoEnterPresenter.generateArgs(authAccount,
                authType, isRegister, token));

        // "0" picks the user-info screen, "1" the email screen, and any other value the enter
        // screen; case is ignored.
        if (needFullInfo.equalsIgnoreCase("0")) {
            showView("qihoo_account_complete_user_info", mRawArgs);
        } else if (needFullInfo.equalsIgnoreCase("1")) {
            showView("qihoo_account_complete_user_email_info", mRawArgs);
        } else {
            showView("qihoo_account_complete_user_enter_info", mRawArgs);
        }
    }
}
