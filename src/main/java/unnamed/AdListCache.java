/*
 * Stores the raw ad-list JSON in preferences; with nothing saved, the getter returns an empty
 * string.
 */
package unnamed;

import com.qihoo.sdk.qhadsdk.QHAdSdk;

/**
 * 广告列表数据
 */
public class AdListCache {

    public static String getCachedAdList() {
        return (String) PrefsStore.get(QHAdSdk.contextOfAdSdk, "qhad_cache_data", "key_ad_list", "");
    }

    public static void saveAdList(String jsonOfAdvertEntity) {
        PrefsStore.put(QHAdSdk.contextOfAdSdk, "qhad_cache_data", "key_ad_list", jsonOfAdvertEntity);
        // Stamping the cache time on every save is what AdFrequencyChecker measures expiry from.
        AdCacheConfig.updateCacheTime();
    }

}
