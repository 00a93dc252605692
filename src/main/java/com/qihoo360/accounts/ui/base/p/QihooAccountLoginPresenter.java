/*
 * Runs the login page for 360 accounts. On creation it loads the locally saved accounts, drops any
 * whose qid contains "*" and gives the rest to the view; if the last recorded login platform is
 * "default_360", it also tells the view whether to show the last logged-in account. The bundle can
 * carry an account and password, built by generateAutoLoginBundle, that prefill the view and can
 * start a login at once. On success it saves the returned u value as a local account, records
 * "default_360" as the platform, tells the view, and then hands on to the base class.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.base.common.DefaultLocalAccounts;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IAccountLoginView;

import java.util.ArrayList;
import java.util.List;

public class QihooAccountLoginPresenter extends BasePasswordLoginPresenter<IAccountLoginView> {

    private DefaultLocalAccounts mDefaultLocalAccounts;

    /**
     * A null input returns null; otherwise a new array keeps, in input order, only the accounts
     * whose qid has no "*". Each entry and its mQID must be non-null, because contains is called
     * on it.
     */
    private QihooAccount[] filterAccounts(QihooAccount[] accounts) {
        if (accounts == null) {
            return null;
        }
        List<QihooAccount> list = new ArrayList<QihooAccount>();
        for (QihooAccount acc : accounts) {
            String qid = acc.mQID;
            if (!qid.contains("*")) {
                list.add(acc);
            }
        }
        return list.toArray(new QihooAccount[list.size()]);
    }


    // ------增加命令登陆所需的数据处理-----
    public static final String KEY_AUTO_LOGIN_ACCOUNT = "_quc_subpage_auto_login_account";
    public static final String KEY_AUTO_LOGIN_PWD = "_quc_subpage_auto_login_pwd";
    public static final String KEY_AUTO_LOGIN = "_quc_subpage_auto_login";

    /**
     * Builds the bundle that onCreate reads below. For example, account "a" and password "b" give
     * both strings plus the auto-login flag set to true, so a page opened with this bundle logs in
     * straight away.
     */
    public static Bundle generateAutoLoginBundle(String account, String pwd) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_AUTO_LOGIN_ACCOUNT, account);
        bundle.putString(KEY_AUTO_LOGIN_PWD, pwd);
        bundle.putBoolean(KEY_AUTO_LOGIN, true);
        return bundle;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mDefaultLocalAccounts = new DefaultLocalAccounts();
        mDefaultLocalAccounts.setSpName("C30E7C20E6EACF818767E41CD72EADD8");
        QihooAccount[] accountsArray = mDefaultLocalAccounts.getSavedAccounts(mActivity);
        // onCreate reads this bundle directly, so it must be non-null.
        boolean showLastLoggedAccount = bundle.getBoolean("show_last_account", false);
        LastLoginPlatformSaver lastLoginPlatformSaver = new LastLoginPlatformSaver(mActivity);
        String platform = lastLoginPlatformSaver.getData();
        if ("default_360".equals(platform)) {
            mView.showLastLoggedAccount(showLastLoggedAccount);
        }
// 去掉 qid 中含有 * 的账号
        accountsArray = filterAccounts(accountsArray);

        mView.updateSavedAccounts(accountsArray);

// ----以下是增加命令登陆所需的数据处理----
        try {
            Bundle b = bundle;
            // Any exception from reading these keys or starting the login is swallowed, so the
            // page still opens with whatever was already filled in.
            String acc = b.getString(KEY_AUTO_LOGIN_ACCOUNT);
            String pwd = b.getString(KEY_AUTO_LOGIN_PWD);
            boolean isAutoLogin = b.getBoolean(KEY_AUTO_LOGIN);
            // The account alone is enough to prefill. The password is set only when an account is
            // present too, and the login starts only when the flag is set and both strings are
            // non-empty.
            if (!TextUtils.isEmpty(acc)) {
                mView.setAccount(acc);
            }

            if (!TextUtils.isEmpty(acc) && !TextUtils.isEmpty(pwd)) {
                mView.setPassword(pwd);
            }
            if (isAutoLogin && !TextUtils.isEmpty(acc) && !TextUtils.isEmpty(pwd)) {
                doCommandLogin();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mLoadingDialog);
        super.onDestroy();
    }


    @Override
    public void onSuccess(UserTokenInfo userTokenInfo) {
        // 保存已登录的帐号
        if (mDefaultLocalAccounts != null && !TextUtils.isEmpty(userTokenInfo.u)) {
            // Only the u value is used here; the other fields get the fixed string "noused".
            QihooAccount acc = new QihooAccount("noused", userTokenInfo.u, "noused", "noused", false, null);
            mDefaultLocalAccounts.addAccount(mActivity, acc);
        }
        // The account and platform are stored before the view is told and before the base class
        // handles the success.
        LastLoginPlatformSaver saver = new LastLoginPlatformSaver(mActivity);
        saver.saveData("default_360");
        if (mView != null) {
            mView.onLoginSuccess();
        }
        super.onSuccess(userTokenInfo);
    }

}
