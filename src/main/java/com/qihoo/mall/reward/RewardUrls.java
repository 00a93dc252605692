/*
 * Holds the absolute URLs of the share and reward endpoints. Each URL is the mall main host from
 * HostConfig joined to a fixed path, and is built once when the class initializes. Callers read
 * them through the getters on INSTANCE.
 */
package com.qihoo.mall.reward;

import com.qihoo.mall.common.network.HostConfig;

public final class RewardUrls {

    /**
     * The getters below are instance methods, so callers need this singleton to reach them.
     */
    public static final RewardUrls INSTANCE = new RewardUrls();
    /**
     * This static initializer runs once, so the string keeps whatever getMallMainHost returned at
     * that moment.
     */
    public static final String news = HostConfig.Companion.getMallMainHost() + "/share/news";
    public static final String configV2 = HostConfig.Companion.getMallMainHost() + "/share/configV2";
    public static final String share = HostConfig.Companion.getMallMainHost() + "/share";
    public static final String myReward = HostConfig.Companion.getMallMainHost() + "/share/myreward";
    public static final String records = HostConfig.Companion.getMallMainHost() + "/share/records";

    private RewardUrls() {

    }

    public final String getNews() {
        return news;
    }

    public final String getConfigV2() {
        return configV2;
    }

    public final String getShare() {
        return share;
    }

    public final String getMyReward() {
        return myReward;
    }

    public final String getRecords() {
        return records;
    }
}
