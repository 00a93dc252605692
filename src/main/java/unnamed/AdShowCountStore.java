/*
 * Persists how many times each ad has been shown, keyed by ad id in its own preferences group;
 * unknown ids read as 0, and clearing resets every ad at once.
 */
package unnamed;

import com.qihoo.sdk.qhadsdk.QHAdSdk;

public class AdShowCountStore {
    public static int getShowTimes(String adId) {
        return (int) PrefsStore.get(QHAdSdk.contextOfAdSdk, "qhad_showtimes", adId, 0);
    }

    public static void clearShowTimes() {
        PrefsStore.clear(QHAdSdk.contextOfAdSdk, "qhad_showtimes");
    }

    public static void setShowTimes(String adId, int showTimes) {
        PrefsStore.put(QHAdSdk.contextOfAdSdk, "qhad_showtimes", adId, showTimes);
    }
}
