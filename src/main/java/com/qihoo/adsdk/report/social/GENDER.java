package com.qihoo.adsdk.report.social;

/**
 * 性别
 *
 */
public enum GENDER {

    /**
     * 男性
     */
    MALE,

    /**
     * 女性
     */
    FEMALE;
}
