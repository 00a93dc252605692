/*
 * Decides when cached ads and displays are allowed. Cache expiry compares the stored cache
 * timestamp with the stored expiry in seconds. Picking walks the list against per-ad show counts.
 * The interval check compares the seconds since the last show with the minimum frequency held in
 * AdShowTimeStore.
 */
package unnamed;

import com.qihoo.sdk.qhadsdk.model.AdModel;

import java.util.List;

public class AdFrequencyChecker {

    public static boolean isCacheExpireSet() {
        // Tests for -1 only; an expiry that was never stored reads back as 0 and so counts as set.
        return AdCacheConfig.getExpireTime() != -1;
    }

    /**
     * 检查缓存是否过期
     */
    public static boolean isCacheExpired() {
        boolean isCacheExpired;

        long lastCacheTime = AdCacheConfig.getLastCacheTime();
        int cacheExpireTime = AdCacheConfig.getExpireTime();

        AdLogger.log("AdFrequencyData", "缓存的有效时间" + cacheExpireTime + "；当前时间:" + TimeFormatter.format(System.currentTimeMillis()) + ";上次缓存时间：" + TimeFormatter.format(lastCacheTime));

        // Elapsed seconds use integer division, so a cache written 59,999 ms ago with a 60-second
        // expiry counts as 59 s and is still fresh; an expiry of 0 expires on any non-negative
        // elapsed time.
        isCacheExpired = (System.currentTimeMillis() - lastCacheTime) / 1000 >= cacheExpireTime;
        if (isCacheExpired) {
            // Clearing resets the timestamp and the expiry to 0, so later checks keep reporting
            // expired until a list is saved and an expiry set again.
            AdCacheConfig.clearCache();
        }
        return isCacheExpired;
    }

    public AdModel pickAdToShow(List<AdModel> list) {
        if (list.size() <= 0) return null;

        // Two passes: if no image ad is under its show limit, every count is wiped and the list is
        // scanned again, so ads rotate once all have hit their limits; null comes back if the
        // second pass also finds none.
        for (int i = 0; i < 2; i++) {
            for (AdModel item: list) {
                int adShowTimes = AdShowCountStore.getShowTimes(item.id);
                if (item.resource_info.isImg() && adShowTimes < item.show_info.times && item.isValid() && item.resource_info.url.isNotEmpty()) {
                    // The pick is counted here, so each call that returns an ad is treated as one
                    // display of it.
                    AdShowCountStore.setShowTimes(item.id, adShowTimes + 1);
                    return item;
                }
            }
            AdShowCountStore.clearShowTimes();
        }
        return null;
    }

    /**
     * 距离上次展示是否已超过最小展示间隔
     */
    public boolean isShowIntervalPassed() {
        long lastTime = AdShowTimeStore.getLastShowTime();

        AdLogger.log("AdFrequencyData", "广告展示最小时间:" + AdShowTimeStore.getFrequency() + "//" + "当前时间:" + TimeFormatter.format(System.currentTimeMillis()));

        // Float seconds keep the fraction, so 1.5 s elapsed against a frequency of 2 fails the
        // check.
        float t = (System.currentTimeMillis() - lastTime) / 1000F;
        return t >= AdShowTimeStore.getFrequency();
    }
}
