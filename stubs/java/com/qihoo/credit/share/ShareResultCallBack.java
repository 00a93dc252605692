/*
 * Stand-in for the wallet SDK's share types (com.qihoo.credit.share): told how a share ended.
 */
package com.qihoo.credit.share;

public interface ShareResultCallBack {
    void onShareResult(PlatformType platformType, ShareResult result);
}
