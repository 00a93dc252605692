/*
 * Activity that hosts a single fragment, a new HomeFragment supplied through createFragment, and
 * keeps the same lazy id-to-view cache as ApplyExchangeResultActivity.
 */
package com.qihoo.mall.home;

import android.view.View;

import com.qihoo.mall.common.CommonFragment;
import com.qihoo.mall.common.CommonFragmentActivity;

import java.util.HashMap;

public final class ContainerActivity extends CommonFragmentActivity {
    private HashMap viewCache;

    @Override
    public CommonFragment createFragment() {
        return (CommonFragment) HomeFragment.Companion.newInstance();
    }


    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null result is stored but does not stick: a null from the map triggers findViewById
        // again on the next call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
