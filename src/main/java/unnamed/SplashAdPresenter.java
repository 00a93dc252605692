/*
 * Wraps one loaded ad model and builds its splash view. setAdModel and setResourceLoadListener
 * must come before show, which picks a full-screen or logo view from the config and starts loading
 * the resource. setSplashInteractionListener must come before getSplashView, which hands that
 * listener to the view and returns it.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.qihoo.sdk.qhadsdk.QHSplashAd;
import com.qihoo.sdk.qhadsdk.SplashAdConfig;
import com.qihoo.sdk.qhadsdk.model.AdModel;
import com.qihoo.sdk.qhadsdk.view.FullSplashAdView;
import com.qihoo.sdk.qhadsdk.view.LogoSplashAdView;
import com.qihoo.sdk.qhadsdk.view.SplashAdView;

public class SplashAdPresenter implements QHSplashAd {

    private final SplashAdConfig config;
    private final Context context;
    private TestCallback resourceLoadListener;
    private AdModel adModel;

    SplashAdView splashAdView;

    private AdInteractionListener interactionListener;

    public SplashAdPresenter(SplashAdConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    public void show() {
        // Any splash type other than exactly "fullScreen" gets the logo layout; equals is called
        // on the type, so the type must not be null.
        splashAdView = config.getSplashAdType().equals("fullScreen") ?
                new FullSplashAdView(context) :
                new LogoSplashAdView(context);

        splashAdView.setOnResourceLoadListener(resourceLoadListener);
        splashAdView.setDuration(adModel.show_info.duration);
        splashAdView.setUrl(adModel.resource_info.url);
        splashAdView.setJumpInfo(adModel.jump_info);

        splashAdView.load();
    }

    public void setResourceLoadListener(TestCallback onResourceLoadListener) {
        this.resourceLoadListener = onResourceLoadListener;
    }

    public void setAdModel(AdModel adModel) {
        this.adModel = adModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getSplashView() {
        AdAssert.check(interactionListener != null, "必须要设置AdInteractionListener，且在调用getSplashView()函数之前");

        if (splashAdView != null) {
            splashAdView.setListener(interactionListener);
        }
        // Returns null if show has not run yet.
        return splashAdView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
    }
}
