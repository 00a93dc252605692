/*
 * Screen that hosts the fragment made by CategoryFragment's companion factory inside the shared
 * fragment-activity base. It also memoizes view lookups by id.
 */
package com.qihoo.mall.category;

import android.view.View;

import com.qihoo.mall.common.CommonFragment;
import com.qihoo.mall.common.CommonFragmentActivity;

import java.util.HashMap;

public final class ContainerActivity extends CommonFragmentActivity {
    private HashMap _$_findViewCache;

    @Override
    public CommonFragment createFragment() {
        return CategoryFragment.Companion.newInstance();
    }

    @Override
    public View findViewCached(int i) {
        if (_$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // A missing id stores null, which get then returns as a miss, so findViewById is retried
        // on every call for that id.
        View view = (View) _$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
