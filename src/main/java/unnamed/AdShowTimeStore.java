/*
 * Holds the minimum seconds between displays, both in a static field and in preferences, along
 * with the timestamp of the last display. Frequency reads come from the field only. After a
 * restart, loadFrequency must run before getFrequency returns the saved value; otherwise the field
 * stays 0 until the next network refresh calls setFrequency.
 */
package unnamed;

import com.qihoo.sdk.qhadsdk.QHAdSdk;

/**
 * 展示时间，（获取、更新）
 */
public class AdShowTimeStore {


    //每次全量更新的时候刷新frequency
    public static int frequency;

    /**
     * 上一次展示广告时候的时间戳
     */
    public static long getLastShowTime() {
        // Returns 0 when nothing is saved, which makes the time since the last show huge and lets
        // the first display pass the interval check.
        long time = (long) PrefsStore.get(QHAdSdk.contextOfAdSdk, "qhad_last_showtime", "key_last_showtime", 0L);
        AdLogger.log("AdFrequencyData", "广告最后一次的展示时间-getLastAdShowTime:" + TimeFormatter.format(time));
        return time;
    }

    /**
     * 更新frequency并保存到本地
     */
    public static void setFrequency(int frequency) {
        AdShowTimeStore.frequency = frequency;

        AdLogger.log("AdFrequencyData", "更新广告最后一次的展示时间-updateFrequency:" + frequency);

        PrefsStore.put(QHAdSdk.contextOfAdSdk, "qhad_last_showtime", "key_frequency", frequency);
    }

    public static void updateLastShowTime() {
        AdLogger.log("AdFrequencyData", "更新广告最后一次的展示时间-getLastAdShowTime:" + TimeFormatter.format(System.currentTimeMillis()));

        PrefsStore.put(QHAdSdk.contextOfAdSdk, "qhad_last_showtime", "key_last_showtime", System.currentTimeMillis());
    }


    public static int getFrequency() {
        int res = 0;
        res = frequency;

        AdLogger.log("AdFrequencyData", "广告最后一次的展示时间-getFrequency:" + res);

        return res;
    }

    /**
     * 从本地读取frequency
     */
    public static void loadFrequency() {
        int res = 0;
        res = (int)PrefsStore.get(QHAdSdk.contextOfAdSdk, "qhad_last_showtime", "key_frequency", 0);
        frequency = res;
    }
}
