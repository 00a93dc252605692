/*
 * Half-screen splash variant whose ad area is the screen height minus 100dp, leaving room for the
 * SDK-drawn logo with slogan, and which inflates the logo layout. If 100dp converts to 300 px on a
 * 1920×1080 screen, the ad area is 1620 px high, the ratio is exactly 1.5, and SplashAdView.setUrl
 * picks the small URL.
 */
package com.qihoo.sdk.qhadsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AssetImageLoader;
import unnamed.DisplayUtils;

public class LogoSplashAdView extends SplashAdView {

    public LogoSplashAdView(Context context) {
        super(context);
    }

    public LogoSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoSplashAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Bitmap getLogoImage() {
        return AssetImageLoader.load(getContext(), "app_logo_for_ad_has_slogan.png");
    }

    @Override
    protected int getShowAdViewHeight() {
        return DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.dpToPx(100.0F);
    }

    @Override
    protected int getShowAdViewWidth() {
        return DisplayUtils.getScreenWidth(getContext());
    }

    @Override
    protected View getLayoutId() {
        // The SplashAdView constructor calls this before this class's constructor body runs, so it
        // may depend only on the context.
        return View.inflate(getContext(), com.qihoo.sdk.qhadsdk.R.layout.view_splash_logo, null);
    }
}
