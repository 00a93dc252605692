package com.qihoo.pushsdk.request;

/** Who binds: the login names the client as appId@appKey, that is product@device. */
public class PushRequestInfo {
    private String productId;
    private String deviceId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppId() {
        return productId;
    }

    public String getAppKey() {
        return deviceId;
    }
}
