/*
 * Result screen with a back-icon action bar and a start button that opens the /exchange/list route
 * through ARouter. It has no presenter, and its initialize and initData hooks are empty. initView
 * ends the loading state before the action bar is set up. Views are found through a lazily created
 * id-to-view cache.
 */
package com.qihoo.mall.exchange.result;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.qihoo.frame.presenter.BasePresenter;
import com.qihoo.frame.utils.util.ClickUtil;
import com.qihoo.mall.common.CommonActivity;

import java.util.HashMap;

public final class ApplyExchangeResultActivity extends CommonActivity {
    /**
     * Created on the first findViewCached call and never cleared, so cached views live as long as
     * the activity.
     */
    private HashMap viewCache;

    @Override
    public int getLayoutResId() {
        return R.layout.exchange_apply_result_activity;
    }

    @Override
    public void initialize() {
    }

    public void initData() {
    }

    private void refreshActionBar() {
        this.setActionBarTitle("申请退换货");
        this.setActionBarIconRes(R.drawable.action_bar_back);
        // Looked up through the cache, so repeated action-bar refreshes reuse the same button view
        // instead of searching the hierarchy again.
        final View startButton = this.findViewCached(R.id.btnStart);
        startButton.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                long now = System.currentTimeMillis();
                // ignore repeated clicks within 800 ms
                if (now - ClickUtil.INSTANCE.getLastClickTime(startButton) > 800L || startButton instanceof Checkable) {
                    // The click time is recorded before navigating, so a second tap inside the
                    // window is dropped. For example, taps at 1000 and 1500 ms are only 500 ms
                    // apart, so only the first one navigates. Checkable views skip the gap test.
                    ClickUtil.INSTANCE.setLastClickTime(startButton, now);
                    ARouter.getInstance().build("/exchange/list").navigation((Context) ApplyExchangeResultActivity.this);
                }

            }
        }));
    }

    @Override
    public void initView() {
        super.initView();
        // Called immediately because initData loads nothing, so there is nothing to wait for.
        this.finishLoadingData();
        this.refreshActionBar();
    }

    @Override
    public BasePresenter<?, ?> createPresenter() {
        return null;
    }

    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Int ids are boxed to Integer keys. A null result from findViewById is stored, but it is
        // looked up again on the next call because the null check fails.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
