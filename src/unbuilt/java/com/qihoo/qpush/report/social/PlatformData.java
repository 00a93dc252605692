/*
 * Mutable holder for one user's identity on a social platform. The constructor fixes the platform
 * and user id and stamps the creation time in epoch milliseconds, while name, gender and weiboId
 * start null and are filled through setters. Every field, the timestamp included, can be replaced
 * later through its setter.
 */
package com.qihoo.qpush.report.social;

public class PlatformData {

    private String weiboId;

    private long time;

    private String userId;

    private String name;

    private Platform platform;

    private GENDER gender;

    public PlatformData(Platform platform, String userId) {
        this.userId = userId;
        this.platform =platform;
        // The time is captured at construction, so it records when this object was made unless
        // setTime overrides it.
        this.time = System.currentTimeMillis();
    }

    public GENDER getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public Platform getPlatform() {
        return platform;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }
}
