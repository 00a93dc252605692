/*
 * Activity that hosts the fragment from MineFragment.Companion.newInstance and keeps a lazy
 * id-to-view cache in front of findViewById.
 */
package com.qihoo.mall.mine;

import android.view.View;

import com.qihoo.mall.common.CommonFragment;
import com.qihoo.mall.common.CommonFragmentActivity;

import java.util.HashMap;

public final class ContainerActivity extends CommonFragmentActivity {

    @Override
    public CommonFragment createFragment() {
        return (CommonFragment) MineFragment.Companion.newInstance();
    }

    /**
     * The map is created on first use; the int id is boxed to an Integer key.
     */
    @Override
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View contentView = (View) viewCache.get(id);
        // A null from findViewById is also stored, but get then returns null again, so that id is
        // looked up anew on each call.
        if (contentView == null) {
            contentView = findViewById(id);
            viewCache.put(id, contentView);
        }

        return contentView;
    }

    private HashMap viewCache;
}
