package com.qihoo.wallet.plugin;

import android.content.Intent;

/**
 * The page (an Activity or a Fragment) that the wallet plugin hands to the app to start a screen
 * for a result.
 */
public interface ActivityFragment {
    void startActivityForResult(Intent intent, int requestCode);
}
