/*
 * Shared splash ad view. The constructor inflates the subclass layout, wires the attach, click and
 * skip handlers, and adds the layout as its child. Callers set the duration, jump info, URL and
 * listeners, then call load to fetch the image with Glide; on success the bitmap is shown and the
 * logo and countdown are revealed. Attaching to a window reports a show and starts a countdown
 * whose end fires onAdTimeOver, and detaching, clicking or skipping cancels it. While the host is
 * stopped, the time-over callback is parked in MemoryCache and replayed from onResume.
 */
package com.qihoo.sdk.qhadsdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.sdk.qhadsdk.QHSplashAd;
import com.qihoo.sdk.qhadsdk.lifecycle.LifeCycleViewGroup;
import com.qihoo.sdk.qhadsdk.model.AdModel;

import java.util.Map;
import java.util.Set;

import unnamed.ActivityUtils;
import unnamed.AdLogger;
import unnamed.AdShowTimeStore;
import unnamed.AdTracer;
import unnamed.BitmapUtils;
import unnamed.MemoryCache;
import unnamed.SplashStatistics;
import unnamed.TestCallback;

public abstract class SplashAdView extends LifeCycleViewGroup {
    private AdModel.JumpInfo jumpInfo;

    /**
     * Countdown length in seconds. It must be set before the view is attached, because
     * startCountDown reads it at attach time.
     */
    private int duration = 3;

    // 广告互动监听
    private QHSplashAd.AdInteractionListener interactionListener;

    /**
     * Receives the loaded ad bitmap and is the click area that leads to onAdClicked.
     */
    ImageView adImageView;

    private View logoInfoView;

    // 页面停止后为 true，期间的回调先暂存，恢复后再处理
    private boolean stopped = false;

    /**
     * Told once per load, through onSuccess or onError. It may be null, in which case load results
     * go unreported.
     */
    private TestCallback resourceLoadListener;

    /**
     * A new timer is created on each attach. The cancel paths check for null because a click, skip
     * or load failure can happen before any attach.
     */
    private CountDownTimer countDownTimer;

    /**
     * setUrl chooses this value and loadResource reads it, so setUrl must be called before load.
     */
    private String adUrl;

    protected ImageView businessLogoView;
    protected TextView countdownText;

    public SplashAdView(Context context) {
        super(context);
        initViews();
    }

    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SplashAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * While stopped, stores key→value in MemoryCache and returns true so the caller holds back its
     * callback. Otherwise it removes any parked entry for the key and returns false so the caller
     * fires now.
     */
    private boolean logEvent(String key, Object value) {
        if (stopped) {
            MemoryCache.put(key, value);
        } else {
            MemoryCache.remove(key);
        }
        return stopped;
    }

    private void initViews() {
        // getLayoutId is a subclass hook called from this constructor, before any subclass field
        // initializers have run.
        View view = getLayoutId();
        adImageView = (ImageView) view.findViewById(com.qihoo.sdk.qhadsdk.R.id.iv_ad);
        logoInfoView = view.findViewById(com.qihoo.sdk.qhadsdk.R.id.rl_logoinfo);
        businessLogoView = (ImageView) view.findViewById(com.qihoo.sdk.qhadsdk.R.id.iv_business_logo);
        countdownText = (TextView) view.findViewById(com.qihoo.sdk.qhadsdk.R.id.tv_countdown);

        // Each variant supplies its own logo asset through getLogoImage.
        businessLogoView.setImageBitmap(getLogoImage());

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                AdTracer.trace("onViewAttachedToWindow");
                QHStatAgent.onResume(v.getContext());
                // Reporting and the countdown start on every attach. Re-attaching after a detach
                // therefore reports again and restarts the countdown from the full duration.
                SplashStatistics.reportSplashShow();
                startCountDown();
                if (interactionListener != null) {
                    AdLogger.log("SplashAdView", "AdInteractionListener.onAdShow");
                    // The last show time is updated only when a listener is set, so a view shown
                    // without a listener leaves the stored time unchanged.
                    AdShowTimeStore.updateLastShowTime();
                    AdTracer.trace();
                    SplashAdView.this.interactionListener.onAdShow(SplashAdView.this, "image");
                }

                AdLogger.log("onViewAttachedToWindow", v.toString());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                AdTracer.trace("onViewDetachedFromWindow");
                QHStatAgent.onPause(v.getContext());
                // stop count down
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                AdLogger.log("onViewDetachedFromWindow", v.toString());
            }
        });

        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLogger.log("SplashAdView", "点击广告");
                if (interactionListener != null) {
                    // jumpInfo must be set before a click once a listener exists. With an empty
                    // URL the click does nothing: no report is sent and the countdown keeps
                    // running.
                    if (TextUtils.isEmpty(jumpInfo.url)) {
                        return;
                    }
                    // The fields are copied into the public QhJumpInfo, so the listener never
                    // receives the internal model object.
                    QHSplashAd.QhJumpInfo jumpInfo = new QHSplashAd.QhJumpInfo();
                    jumpInfo.url = SplashAdView.this.jumpInfo.url;
                    jumpInfo.data = SplashAdView.this.jumpInfo.data;
                    jumpInfo.action = SplashAdView.this.jumpInfo.action;
                    SplashStatistics.reportSplashClick();
                    // stop count down
                    if (countDownTimer != null) {
                        // Cancelling prevents onFinish, so onAdTimeOver cannot follow onAdClicked.
                        countDownTimer.cancel();
                    }
                    AdTracer.trace();
                    interactionListener.onAdClicked(SplashAdView.this, jumpInfo);
                }
            }
        });

        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLogger.log("SplashAdView", "点击跳过");
                if (interactionListener != null) {
                    SplashStatistics.reportSplashSkip();
                    // stop count down
                    if (countDownTimer != null) {
                        // The timer is cancelled before onAdSkip, so a skipped ad never also
                        // reports time-over.
                        countDownTimer.cancel();
                    }
                    AdTracer.trace();
                    interactionListener.onAdSkip();
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    private void notifyTimeOver() {
        // When running, this fires at once. When stopped, logEvent parks the event, and onResume
        // later calls back here; by then stopped is false, so the parked entry is cleared and the
        // callback fires.
        if (!logEvent("onAdTimeOver", 0)) {
            AdTracer.trace();
            interactionListener.onAdTimeOver();
        }
    }

    private void loadResource() {
        AdLogger.log("Glide", "SplashAdView:loadResource:" + adUrl);
        // The view's context must be an Activity, or this cast throws. If ActivityUtils reports
        // the activity gone, the method returns without telling resourceLoadListener.
        Activity activity = (Activity) getContext();
        if (ActivityUtils.isActivityGone(activity)) {
            return;
        }
        // Glide is asked for an image sized to the subclass's ad area, for example full screen
        // width by screen height minus 100dp in the logo variant.
        SimpleTarget<BitmapDrawable> target = new SimpleTarget<BitmapDrawable>(getShowAdViewWidth(), getShowAdViewHeight()) {
            @Override
            public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                // BitmapUtils processes the decoded bitmap before display. The logo and countdown
                // stay hidden until the image is set.
                Bitmap finalBitmap = BitmapUtils.scaleBitmap(resource.getBitmap());
                adImageView.setImageBitmap(finalBitmap);
                if (resourceLoadListener != null) {
                    resourceLoadListener.onSuccess();
                }
                showViews();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A failed image cancels any running countdown and reports onError with an empty
                // message.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                AdLogger.log("Glide", "onLoadFailed:" + "图片加载失败");
                if (resourceLoadListener != null) {
                    resourceLoadListener.onError("");
                }
            }
        };
        // Glide's memory cache is bypassed, and only the transformed resource is kept in its disk
        // cache.
        Glide.with(this).load(adUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into((SimpleTarget) target);
    }

    private void showViews() {
        logoInfoView.setVisibility(VISIBLE);
        countdownText.setVisibility(VISIBLE);
    }

    private void startCountDown() {
        // The label shows the full duration right away, before the first tick.
        countdownText.setText("跳过 " + duration);
        // The timer runs (duration+1)×1000 ms, for example 4000 ms for duration 3, while onTick
        // truncates the remaining milliseconds to whole seconds.
        countDownTimer = new CountDownTimer((1 + duration) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String leftSecond = String.valueOf((int) (millisUntilFinished / 1000));
                countdownText.setText("跳过 " + leftSecond);
            }

            @Override
            public void onFinish() {
                // With no listener the timer just ends with no callback; nothing here removes the
                // view.
                if (interactionListener != null) {
                    AdLogger.log("SplashAdView", "CountDownTimer.onFinish");
                    notifyTimeOver();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onResume() {
        // stopped is cleared first so the replayed notifyTimeOver fires instead of parking again.
        // Only the onAdTimeOver key is acted on; other parked keys are ignored.
        stopped = false;
        Set<Map.Entry<String, Object>> entries = MemoryCache.getAll().entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            switch (key) {
                case "onAdTimeOver":
                    notifyTimeOver();
            }
        }
    }

    @Override
    public void onStop() {
        // From here until onResume, only onAdTimeOver is deferred through logEvent; clicks and
        // skips still call the listener at once.
        stopped = true;
    }

    /**
     * 加载logo图片
     */
    protected abstract Bitmap getLogoImage();

    /**
     * 获取展示广告的View的高度
     */
    protected abstract int getShowAdViewHeight();

    /**
     * 获取展示广告的View的宽度
     */
    protected abstract int getShowAdViewWidth();

    /**
     * Despite its name, this returns the inflated root view itself, built without a parent.
     */
    protected abstract View getLayoutId();

    public void load() {
        loadResource();
    }

    protected float getImageViewRatio() {
        // Height over width of the ad area; for example, 1620/1080 gives 1.5.
        return getShowAdViewHeight() / (float) getShowAdViewWidth();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setJumpInfo(AdModel.JumpInfo jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    public void setListener(QHSplashAd.AdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void setOnResourceLoadListener(TestCallback listener) {
        this.resourceLoadListener = listener;
    }

    public void setUrl(AdModel.ADUrl adUrl) {
        // Ratios up to 1.5 take sm, and every larger ratio takes lg, because all three upper
        // branches pick it: 1.5 gives sm and 1.51 gives lg. adUrl must be non-null, and an empty
        // chosen variant is stored as is.
        float ratio = getImageViewRatio();
        String url;
        if (ratio <= 1.5) {
            url = adUrl.sm;
        } else if (ratio < 1.8) {
            url = adUrl.lg;
        } else if (ratio == 1.8) {
            url = adUrl.lg;
        } else {
            url = adUrl.lg;
        }

        this.adUrl = url;
    }
}
