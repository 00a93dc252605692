/*
 * Decides where ads come from and reports one outcome to the caller's listener. loadAd first asks
 * AdFrequencyChecker whether the show interval has passed. If a cache expiry is set, it uses the
 * local source, or reports manual mode once the expiry has passed; otherwise it uses the network
 * source. The source's callbacks map onto the listener, and a fresh AdFrequencyChecker picks one
 * ad from a loaded list.
 */
package unnamed;

import com.qihoo.sdk.qhadsdk.model.AdModel;

import java.util.List;

/**
 * 广告加载器
 * <p>
 * 负责广告数据的整体加载流程，协调频次控制和数据源
 */
public class AdLoader {

    /**
     * 广告加载回调接口
     */
    public interface AdLoadListener {
        /**
         * 广告加载成功
         *
         * @param adModel 要显示的广告模型
         */
        void onAdLoaded(AdModel adModel);

        /**
         * Called when the data source reports no ad.
         */
        void onComplete();

        /**
         * 广告加载失败
         *
         * @param errorMessage 错误信息
         */
        void onError(String errorMessage);

        /**
         * 广告展示间隔未满足要求
         */
        void onDisabled();

        /**
         * Called when a cache expiry is set and has already passed; no data source is queried
         * then.
         */
        void onManualMode();
    }

    /**
     * Calls the network source with a null listener; loadAd uses this on the disabled path and
     * whenever a cache expiry is set.
     */
    private static void resetAdCache() {
        NetworkAdDataSource.getInstance().getAdData(null);
    }

    /**
     * 开始广告加载流程
     *
     * @param listener 加载结果回调
     */
    public static void loadAd(final AdLoadListener listener) {
        AdFrequencyChecker frequencyChecker = new AdFrequencyChecker();

        // 检查广告展示间隔是否满足要求
        if (!frequencyChecker.isShowIntervalPassed()) {
            resetAdCache();
            listener.onDisabled();
            return;
        }

        AdDataSource dataSource;
        if (AdFrequencyChecker.isCacheExpireSet()) {
            resetAdCache();

            if (AdFrequencyChecker.isCacheExpired()) {
                listener.onManualMode();
                return;
            }

            dataSource = LocalAdDataSource.getInstance();
        } else {
            dataSource = NetworkAdDataSource.getInstance();
        }



        // 从数据源获取广告数据
        dataSource.getAdData(new AdDataListener() {
            @Override
            public void onAdLoaded(List<AdModel> adList) {
                // 使用频次控制器选择要显示的广告
                AdModel selectedAd = new AdFrequencyChecker().pickAdToShow(adList);
                if (listener != null) {
                    listener.onAdLoaded(selectedAd);
                }
            }

            @Override
            public void onNoAd() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
    }
}
