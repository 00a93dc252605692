/*
 * Registers an account for this app and turns on periodic sync for SyncProvider's authority, so
 * the system keeps scheduling the sync components. enableAccountSync enables master sync if it is
 * off, builds an Account named after the app label with the package name as its type, and adds it
 * unless isAccountExists finds one with that name. It then marks the account syncable,
 * auto-syncing and scheduled every ten minutes. isAccountExists only looks at existing accounts on
 * API 23 and above when ActivityCompat exposes checkSelfPermission and GET_ACCOUNTS is granted.
 * Exceptions go to QDasManager.onError.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.qdas.QDasManager;

import java.lang.reflect.Method;

public class AccountSyncUtil {

    private static final String TAG = AccountSyncUtil.class.getSimpleName();

    /**
     * Assigned by enableAccountSync and read by isAccountExists as the account type, so a lookup
     * is only meaningful after enableAccountSync has set it.
     */
    public static String packageName = "";
    private static String accountName = "";

    public static boolean enableAccountSync(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        try {
            boolean masterSyncAutomatically = ContentResolver.getMasterSyncAutomatically();
            if (!masterSyncAutomatically) {
                ContentResolver.setMasterSyncAutomatically(true);
                LogUtils.d(TAG, "setMasterSyncAutomatically " + true);
            }
            packageName = context.getApplicationContext().getPackageName() + "";
            // The account shows under the app's name; an empty name is refused by Account.
            accountName = context.getApplicationInfo().loadLabel(context.getPackageManager()) + "";
            Account account = new Account(accountName, packageName);
            AccountManager accountManager = AccountManager.get(context);
            // When the lookup cannot run (old API level, missing permission), it reports false and
            // addAccountExplicitly is called again on every run.
            boolean accountExists = isAccountExists(context, accountManager, accountName);
            if (!accountExists) {
                accountManager.addAccountExplicitly(account, accountName, null);
                LogUtils.d(TAG, String.format("addAccountExplicitly account:%s,username:%s", account, accountName));
            }
            LogUtils.d(TAG, "SyncProvider.AUTHORITY:" + SyncProvider.AUTHORITY);
            ContentResolver.setIsSyncable(account, SyncProvider.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, SyncProvider.AUTHORITY, true);
            // addPeriodicSync takes seconds, so 10 * 60 = 600 seconds requests a sync every ten
            // minutes.
            ContentResolver.addPeriodicSync(account, SyncProvider.AUTHORITY, new Bundle(), 10 * 60);
            result = true;
        } catch (Exception e) {
            // Any exception leaves result false; steps already done, such as enabling master sync
            // or adding the account, are not undone.
            QDasManager.onError(context, e, "");
        }

        return result;
    }

    /**
     * Returns true only when an account of type packageName has a name equal to username ignoring
     * case; a null manager, empty name, unavailable permission check, denied permission or null
     * account list all give false.
     */
    private static boolean isAccountExists(Context context, AccountManager accountManager, String username) {
        boolean isAccountExists = false;
        if ((accountManager == null) || TextUtils.isEmpty(username)) {
            return isAccountExists;
        }
        // Accounts are only looked up when the runtime permission check is available
        boolean hasMethod = false;
        // Below API 23 hasMethod stays false, so the method returns false without querying
        // accounts.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // Scans public methods by name only, so any overload named checkSelfPermission
                // counts.
                Method[] methods = ActivityCompat.class.getMethods();
                if (methods != null) {
                    for (Method method : methods) {
                        String methodName = method.getName();
                        if (methodName.equals("checkSelfPermission")) {
                            hasMethod = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                QDasManager.onError(context, e, "");
                return isAccountExists;
            }
        }
        if (!hasMethod) {
            return isAccountExists;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            return isAccountExists;
        }
        Account[] accounts = accountManager.getAccountsByType(packageName);
        if (accounts == null) {
            return isAccountExists;
        }
        for (Account account : accounts) {
            if (account == null) {
                continue;
            }
            String name = account.name;
            // Case-insensitive, so "App" and "app" count as the same account; a null name never
            // matches.
            if (username.equalsIgnoreCase(name)) {
                isAccountExists = true;
                break;
            }
        }

        return isAccountExists;
    }


}
