/*
 * Full-screen splash variant that sizes the ad to the whole screen, inflates the full-screen
 * layout and uses the logo asset without slogan. Its height-to-width ratio equals the screen's, so
 * on a 2340×1080 screen the ratio is about 2.17 and SplashAdView.setUrl picks the large URL.
 */
package com.qihoo.sdk.qhadsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AssetImageLoader;
import unnamed.DisplayUtils;

public class FullSplashAdView extends SplashAdView {

    public FullSplashAdView(Context context) {
        super(context);
    }

    public FullSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullSplashAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Bitmap getLogoImage() {
        return AssetImageLoader.load(getContext(), "app_logo_for_ad_no_slogan.png");
    }

    @Override
    protected int getShowAdViewHeight() {
        return DisplayUtils.getScreenHeight(getContext());
    }

    @Override
    protected int getShowAdViewWidth() {
        return DisplayUtils.getScreenWidth(getContext());
    }

    @Override
    protected View getLayoutId() {
        // The SplashAdView constructor calls this through initViews, so it runs before this
        // subclass's constructor body and may rely only on getContext.
        return View.inflate(getContext(), com.qihoo.sdk.qhadsdk.R.layout.view_splash_full, null);
    }
}
