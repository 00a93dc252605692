/*
 * Hosts the cart screen inside CommonFragmentActivity by supplying a TrolleyFragment created with
 * argument 1. Two boolean fields hold status-bar and action-bar settings that the base class can
 * write and read back. A lazily created map caches view lookups by resource id.
 */
package com.qihoo.mall.trolley;

import android.view.View;

import com.qihoo.mall.common.CommonFragment;
import com.qihoo.mall.common.CommonFragmentActivity;

import java.util.HashMap;

public final class TrolleyActivity extends CommonFragmentActivity {
	private boolean visibleFlag;
	private boolean loadedFlag;

    private HashMap _$_findViewCache;



	/**
	 * Returns the value last passed to setStatusBarEnabled; it is false until that method is
	 * called.
	 */
	@Override public boolean isDarkIconMode() {
		return loadedFlag;
	}

	/**
	 * Returns the value last passed to setActionBarVisible; it is false until that method is
	 * called.
	 */
	@Override public boolean hasStatusBarTint() {
		return visibleFlag;
	}

	@Override public void setStatusBarEnabled(boolean enabled) {
		this.loadedFlag = enabled;
	}

	@Override public void setActionBarVisible(boolean visible) {
		this.visibleFlag = visible;
	}

	@Override public CommonFragment createFragment() {
		Object object = TrolleyFragment.Companion.newInstance(1);
		return (CommonFragment)object;
	}

    /**
     * A found view is cached under its boxed id. A null result is stored too, but get then returns
     * null again, so a missing view is looked up afresh on each call.
     */
    @Override
    public View findViewCached(int resId) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View)_$_findViewCache.get(resId);

        if (view == null) {
            view = this.findViewById(resId);
            _$_findViewCache.put(resId, view);
        }

        return view;
    }
}
