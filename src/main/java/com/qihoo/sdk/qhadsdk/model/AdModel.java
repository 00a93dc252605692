/*
 * Plain data model for one splash ad entry of AdvertEntity.list, with nested types for the jump
 * target, the creative resource and the display rules. isValid checks the current time against the
 * ad's window, and ADUrl holds two size variants. SplashAdView takes a JumpInfo through
 * setJumpInfo and an ADUrl through setUrl.
 */
package com.qihoo.sdk.qhadsdk.model;

import android.text.TextUtils;

/**
 * 开屏广告 model
 */
public class AdModel {
    public String id;
    public String to_appkey;
    public int position_id;
    public int ad_type;
    public String batch_id;
    public String title;
    public String desc;
    public int ad_weight;
    public long start_time;
    public long end_time;

    /**
     * 跳转相关信息
     */
    public JumpInfo jump_info;

    /**
     * 素材信息
     */
    public ResourceInfo resource_info;

    /**
     * 显示相关信息
     */
    public ShowInfo show_info;

    // 广告是否有效
    public boolean isValid() {
        // start_time and end_time are in seconds and are scaled to milliseconds. Both bounds are
        // exclusive, so start_time 100 makes the ad valid only from 100001 ms onward, and end_time
        // 200 makes it invalid from 200000 ms.
        long current = System.currentTimeMillis();
        return current > start_time * 1000 && current < end_time * 1000;
    }

    public static class JumpInfo {
        public int action; // 跳转动作
        public String url; // 跳转地址
        public String data; // 跳转数据
    }

    public static class ResourceInfo {
        public String type; // 素材类型
        public ADUrl url; // 素材链接

        public boolean isImg() {
            // equals is called on the field, so a null type throws NullPointerException instead of
            // returning false.
            return type.equals("img");
        }
    }


    // 小尺寸和大尺寸的广告Url
    public static class ADUrl {
        public String sm; // 高宽比不大于1.5时使用的广告url
        /**
         * SplashAdView.setUrl uses lg for every view whose height-to-width ratio is above 1.5.
         */
        public String lg;

        public boolean isNotEmpty() {
            // Returns true when at least one variant is non-empty, so the variant a view actually
            // picks may still be empty.
            return !TextUtils.isEmpty(sm) || !TextUtils.isEmpty(lg);
        }
    }

    // 显示相关信息
    public static class ShowInfo {
        // 广告默认展示时长
        public int duration;

        public int times;

        public int frequency;
    }

}
