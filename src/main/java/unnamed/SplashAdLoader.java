/*
 * Loads one splash ad against a deadline and reports either a ready presenter or an error code to
 * the caller's listener. A CountDownTimer races the load: a non-timeout result cancels the timer,
 * and once the timer has fired only the timeout error gets through. A headless fragment reports
 * the host Activity's lifecycle. While the Activity is stopped, outcomes are parked in MemoryCache
 * instead of delivered, then replayed in onResume.
 */
package unnamed;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.qihoo.sdk.qhadsdk.QHAdErrorCode;
import com.qihoo.sdk.qhadsdk.QHAdNative;
import com.qihoo.sdk.qhadsdk.SplashAdConfig;
import com.qihoo.sdk.qhadsdk.model.AdModel;

import java.util.Map;

public class SplashAdLoader implements QHAdNative {

    private static final String TAG = "QHAdNativeIml";

    private final Context context;
    private SplashAdListener splashAdListener;

    private CountDownTimer countDownTimer;//倒计时

    /**
     * Set only by the timer's onFinish and reset at the start of each load; once true, cancelTimer
     * reports true and holds back late results.
     */
    public boolean timedOut = false;

    /**
     * True from the host Activity's onStop until its next onStart or onResume; onDestroy also
     * clears it.
     */
    private boolean stopped = false;

    private LifecycleListener lifecycleCallback = new LifecycleListener() {
        @Override
        public void onStart() {
            stopped = false;
            Log.d("QHAdNative", "onStart");
        }

        @Override
        public void onResume() {
            stopped = false;
            Log.d("QHAdNative", "onResume");
            // Replays outcomes parked while stopped; stopped is already false here, so each notify
            // call removes its entry and delivers it.
            for (Map.Entry<String, Object> entry: MemoryCache.getAll().entrySet()) {
                switch (entry.getKey()) {
                    case "onException":
                        notifyException((int) entry.getValue());
                        break;
                    case "onSplashAdLoad":
                        notifySplashAdLoad((SplashAdPresenter) entry.getValue());
                        break;
                }
            }
        }

        @Override
        public void onStop() {
            stopped = true;
            Log.d("QHAdNative", "onStop");
        }

        @Override
        public void onDestroy() {
            stopped = false;
            Log.d("QHAdNative", "onDestroy");
        }
    };

    public SplashAdLoader(Context context) {
        this.context = context;
        // Only an Activity context gets lifecycle callbacks; with any other context stopped stays
        // false and nothing is parked.
        FragmentAttacher.attachToContext(context, lifecycleCallback, "QHAdNative");
    }

    /**
     * The timeout check comes first, so nothing but the timeout error itself is delivered after the
     * timeout has fired. Only then is the event parked or delivered.
     */
    private void notifyException(int errorCode) {
        if (errorCode != QHAdErrorCode.CODE_AD_TIMEOUT && cancelTimer()) return;
        if (queueEvent("onException", errorCode)) return;

        AdTracer.trace("loadSplashAd.onException：" + errorCode);
        AdTracer.flush();

        splashAdListener.onException(errorCode, QHAdErrorCode.map.get(errorCode));
    }

    private void notifySplashAdLoad(SplashAdPresenter ad) {
        // A loaded ad, unlike the timeout error, is dropped once the timeout has fired, even if
        // its resource finished a moment later.
        if (cancelTimer()) return;
        if (queueEvent("onSplashAdLoad", ad)) return;

        AdTracer.trace("loadSplashAd.onSplashAdLoad");
        AdTracer.flush();

        splashAdListener.onSplashAdLoad(ad);
    }

    /**
     * 资源加载超时了返回true，否则取消倒计时
     */
    private boolean cancelTimer() {
        if (timedOut) return true;//资源加载超时回调了，直接return

        // Cancelling leaves timedOut false, so a later result within the same load still passes
        // this check.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        return false;
    }

    /**
     * 如果处于onStop状态，将数据存进内存；否则将存进去的数据擦除
     */
    private boolean queueEvent(String key, Object value) {
        if (this.stopped) {
            // One slot per key: a newer event of the same kind replaces a parked one, and
            // delivering an event while running clears any parked copy.
            MemoryCache.put(key, value);
        } else {
            MemoryCache.remove(key);
        }
        return this.stopped;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadSplashAd(final SplashAdConfig config, SplashAdListener listener, final int timeOut) {
        AdAssert.check(listener != null, "SplashAdListener不能传null");
        AdAssert.check(timeOut > 0, "timeOut不能小于等于0");

        this.splashAdListener = listener;

        try {
            AdTracer.trace("loadSplashAd");

            // timedOut is reset before the new timer starts, so a previous load's timeout does not
            // block this one; the old timer is cancelled so its onFinish cannot fire into this
            // load.
            timedOut = false;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            // Counts down timeOut milliseconds with a 1 ms tick interval; onTick does nothing, and
            // only onFinish matters.
            countDownTimer = new CountDownTimer(timeOut, 1) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    AdLogger.log(TAG, "CountDownTimer.onFinish:4001:" + QHAdErrorCode.map.get(QHAdErrorCode.CODE_AD_TIMEOUT));

                    // notifyException runs before timedOut is set; the timeout code skips
                    // cancelTimer anyway, so only results arriving afterwards see true.
                    notifyException(QHAdErrorCode.CODE_AD_TIMEOUT);
                    timedOut = true;
                }
            };
            countDownTimer.start();

            AdTracer.trace("loadSplashAd.onStart");
            // AdLoader decides which of these five outcomes happens; each maps to one error code,
            // except onAdLoaded with a non-null ad.
            AdLoader.loadAd(new AdLoader.AdLoadListener() {
                @Override
                public void onComplete() {
                    AdLogger.log(TAG, "SplashAdListener.onEmpty：2001");

                    notifyException(QHAdErrorCode.CODE_AD_INVALID_DATE);
                }

                @Override
                public void onAdLoaded(AdModel ad) {
                    AdTracer.trace("loadSplashAd.onSuccess");

                    if (ad == null) {
                        AdLogger.log(TAG, "SplashAdListener.onSuccess：2002");

                        notifyException(QHAdErrorCode.CODE_AD_INVALID_DATE);
                        return;
                    }

                    // Falls back to the default config when the caller passed null; the presenter
                    // receives this loader's context for building its view.
                    final SplashAdPresenter splashAd = new SplashAdPresenter(config != null ? config : SplashAdConfig.getDefaultConfig(), context);
                    splashAd.setAdModel(ad);

                    AdLogger.log(TAG, "SplashAdListener.onSplashAdLoad");

                    // 开始加载资源
                    AdTracer.trace("loadSResource.onStart");

                    splashAd.setResourceLoadListener(new TestCallback() {

                        // Counts resource errors so that only the first reports
                        // CODE_AD_RESOURCE_LOAD_FAIL; later errors from the same view are only
                        // logged.
                        public int failCount = 0;

                        @Override
                        public void onSuccess() {
                            AdLogger.log(TAG, "OnResourceLoadListener.onSuccess");
                            notifySplashAdLoad(splashAd);
                        }

                        @Override
                        public void onError(String msg) {
                            AdLogger.log(TAG, "OnResourceLoadListener.onFail:" + msg);

                            failCount ++;

                            if (failCount == 1) {
                                AdLogger.log(TAG, "OnResourceLoadListener.CODE_AD_RESOURCE_LOAD_FAIL:" + msg);
                                notifyException(QHAdErrorCode.CODE_AD_RESOURCE_LOAD_FAIL);
                            }
                        }
                    });
                    // Must follow setAdModel and setResourceLoadListener, since show reads both
                    // when building the view.
                    splashAd.show();
                }

                @Override
                public void onError(String msg) {
                    AdLogger.log(TAG, "SplashAdListener.onFail：1001--" + msg);

                    notifyException(QHAdErrorCode.CODE_AD_LOAD_ERROR);
                }

                @Override
                public void onDisabled() {
                    AdLogger.log(TAG, "AdDataHelper.getAdData.onOutOfShowtime");

                    notifyException(QHAdErrorCode.CODE_AD_OUT_OF_SHOWTIME);
                }

                @Override
                public void onManualMode() {
                    AdLogger.log(TAG, "AdDataHelper.getAdData.onExpireOfDadaCache");

                    notifyException(QHAdErrorCode.CODE_CACHE_EXPIRE);
                }
            });
        } catch (Exception e) {
            if (AdLogger.isDebug()) {
                e.printStackTrace();
            }

            SplashStatistics.reportEvent(e.toString());
            AdAssert.check(false, "QHAdNativeIml:trycatch" + e.toString());
            // If the timer already fired, the caller has had its timeout and gets nothing more.
            // Otherwise the timer is stopped and the SDK error goes straight to the listener,
            // bypassing queueEvent.
            if (cancelTimer()) return;
            if (splashAdListener != null) {
                splashAdListener.onException(QHAdErrorCode.CODE_SDK_ERROR, QHAdErrorCode.map.get(QHAdErrorCode.CODE_SDK_ERROR));
            }
        }
    }
}
