/*
 * Lists the services a host app must supply to the wallet plugin: opening a URL screen, the
 * account, two ways to start login, the location as strings, and sharing.
 */
package com.qihoo.wallet;

import android.app.Activity;
import android.content.Context;

import com.qihoo.credit.share.ShareInfo;
import com.qihoo.credit.share.ShareResultCallBack;
import com.qihoo.wallet.plugin.ActivityFragment;

/**
 * The host's services that the wallet plugin uses: the account, login, location and sharing.
 */
public interface QPWalletCallback {

    void startSpecificActivity(Activity activity, String url);

    QPAccountInfo getAccountInfo(Context context);

    void startLoginActivity(Activity activity, QihooPayWalletPlugin.LoginListener listener);

    /**
     * This overload starts login from a plugin fragment with a request code instead of a
     * LoginListener.
     */
    void startLoginActivity(ActivityFragment fragment, int requestCode);

    String getLocationLatitude();

    String getLocationLongitude();

    /**
     * Sharing both returns a boolean and reports through the given callback.
     */
    boolean share(Activity activity, ShareInfo info, ShareResultCallBack back);
}
