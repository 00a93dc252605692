package com.qihoo.sdk.qhadsdk.model;

/**
 * The ad server's answer: a code (0 is success) and its data, kept untyped until it is read as an
 * AdvertEntity.
 */
public class BaseResponse {
    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
