package com.qihoo360.accounts.ui.tools;

import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;

/** The activity that hosts the login pages: full screen, or the bottom sheet. */
public class LoginPageActivityTools {
    public static Class<?> getLoginPageActivity(boolean isFullPage) {
        return isFullPage ? FullScreenAddAccountActivity.class : AddAccountActivity.class;
    }

    public static Class<?> getLoginPageActivityWithoutSso(boolean isFullPage) {
        return getLoginPageActivity(isFullPage);
    }
}
