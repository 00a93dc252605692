/*
 * Keeps the ad-list cache bookkeeping in one preferences group: when the list was last cached, in
 * epoch milliseconds, and the expiry span the server sent. Clearing the group wipes both.
 */
package unnamed;

import com.qihoo.sdk.qhadsdk.QHAdSdk;

public class AdCacheConfig {
    public static long getLastCacheTime() {
        return (long) PrefsStore.get(QHAdSdk.contextOfAdSdk, "qhad_cache_data_config", "key_last_cachetime", 0L);
    }

    public static void setExpireTime(int expire) {
        PrefsStore.put(QHAdSdk.contextOfAdSdk, "qhad_cache_data_config", "key_cache_expire_time", expire);
    }

    public static void updateCacheTime() {
        PrefsStore.put(QHAdSdk.contextOfAdSdk, "qhad_cache_data_config", "key_last_cachetime", System.currentTimeMillis());
    }

    public static int getExpireTime() {
        // With nothing stored this returns 0, not -1.
        return (int) PrefsStore.get(QHAdSdk.contextOfAdSdk, "qhad_cache_data_config", "key_cache_expire_time", 0);
    }

    public static void clearCache() {
        PrefsStore.clear(QHAdSdk.contextOfAdSdk, "qhad_cache_data_config");
    }

}
