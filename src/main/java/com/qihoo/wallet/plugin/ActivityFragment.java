package com.qihoo.wallet.plugin;

/**
 * The page (an Activity or a Fragment) that the wallet plugin hands to the app to start a screen
 * for a result.
 */
public interface ActivityFragment {
}
