/*
 * Builds the discussion-service endpoint URLs once, when the class is initialized, by appending
 * fixed paths to the discussions host from HostConfig. It hands them out through instance getters
 * on the INSTANCE singleton. The strings are static finals, so whatever host HostConfig reports at
 * that moment stays fixed for the life of the process.
 */
package com.qihoo.mall.discussions;

import com.qihoo.mall.common.network.HostConfig;

public final class DiscussionUrls {
    public static final DiscussionUrls INSTANCE = new DiscussionUrls();
    private static final String tagListUrl = HostConfig.INSTANCE.getDiscussionsHost() + "/comment/findAllTag";
    private static final String tagCommentUrl = HostConfig.INSTANCE.getDiscussionsHost() + "/comment/findTagComment";
    private static final String wmByOrderUrl = HostConfig.INSTANCE.getDiscussionsHost() + "/comment/web/findWmByOrder";
    private static final String temporaryExistUrl = HostConfig.INSTANCE.getDiscussionsHost() + "/comment/web/addTemporaryExist";
    private static final String followImgUrl = HostConfig.INSTANCE.getDiscussionsHost() + "/comment/web/addFollowImg";
    /**
     * Unlike the other five paths, this one sits under /index rather than /comment.
     */
    private static final String hotListUrl = HostConfig.INSTANCE.getDiscussionsHost() + "/index/gethotlist";

    public final String getTagListUrl() {
        return tagListUrl;
    }

    public final String getTagCommentUrl() {
        return tagCommentUrl;
    }

    public final String getWmByOrderUrl() {
        return wmByOrderUrl;
    }

    public final String getTemporaryExistUrl() {
        return temporaryExistUrl;
    }

    public final String getFollowImgUrl() {
        return followImgUrl;
    }

    public final String getHotListUrl() {
        return hotListUrl;
    }

    private DiscussionUrls() {
    }
}
