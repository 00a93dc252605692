/*
 * Declares the login service as an ARouter provider: account sync, login with an optional
 * listener, post-login handling, logout locally or on the server, avatar upload and the account
 * center. The two default methods forward to their full forms with fixed arguments.
 */
package com.qihoo.mall.common.iService;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.qihoo.mall.common.listener.ResultListener2;
import com.qihoo.wallet.plugin.ActivityFragment;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.IAccountListener;

import java.io.File;

/**
 * 登录接口
 *
 * */

public interface ILogin extends IProvider{

    void syncAccount ( Context context );

    void afterLogin(QihooAccount qihooAccount, boolean result);

    // result 缺省时为 true
    default void afterLogin(QihooAccount qihooAccount) {
        afterLogin(qihooAccount, true);
    }

    void login(Activity activity, IAccountListener iAccountListener);

    // Without a listener of the caller's, the service's own keeps the account.
    default void login(Activity activity) {
        login(activity, null);
    }

    void logoutOnServer(Context context);

    void logout();

    void uploadAvatar(Context context, File file, ResultListener2<QihooAccount> resultListener2);

    void startLoginForResult(ActivityFragment activityFragment, int i);

    void openAccountCenter ( Context context );

    /**
     * Static helpers; init is empty.
     */
    final class DefaultImpls {
        public static void init(ILogin login, Context context) {}

        // result 缺省时为 true
        public static void afterLogin$default(ILogin login, QihooAccount account, boolean result, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: afterLogin");
            }
            login.afterLogin(account, (mask & 2) != 0 ? true : result);
        }
    }
}
