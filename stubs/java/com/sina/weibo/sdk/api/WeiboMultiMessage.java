/*
 * Stand-in for the Weibo share SDK's message: the text, picture and link of one share, carried
 * as a Bundle.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {
    private final Bundle content = new Bundle();

    public WeiboMultiMessage toObject(Bundle bundle) {
        content.clear();
        content.putAll(bundle);
        return this;
    }

    public Bundle toBundle(Bundle bundle) {
        bundle.putAll(content);
        return bundle;
    }
}
