/*
 * Runs an HTTP GET through a new LiveCloudHttp worker for each attempt and acts as that worker's
 * callback. Success and progress pass straight to mCallBack. onFailed either calls get() again or,
 * once attempts run out, forwards the last status and message. Non-200 replies count as failures
 * and are retried too.
 */
package com.qihoo.livecloud.network;

import com.qihoo.livecloud.tools.Logger;

public class LCHttpGet implements HttpCallBack {
    static final String TAG = "LCHttpGet";

    protected HttpCallBack mCallBack;
    protected LiveCloudHttpParam mParam;
    protected String mUrl;
    /**
     * Defaults to 3 and is replaced only by a positive retry count from the param, so a request
     * makes at most this many attempts plus one.
     */
    protected int maxRetryTimes = 3;
    protected int mCurrRetryTimes = 0;

    public LCHttpGet(String url, LiveCloudHttpParam param, HttpCallBack callBack) {
        this.mCallBack = callBack;
        this.mParam = param;
        this.mUrl = url;

        init();
    }

    private void init() {
        if (mParam != null) {
            int retryTimes = mParam.getRetryTimes();
            if (retryTimes > 0) {
                maxRetryTimes = retryTimes;
            }
        }

        mCurrRetryTimes = 0;
    }

    public void get() {
        // The count goes up before sending, so it reads 1 during the first attempt. With a limit
        // of 3, failures at counts 1 to 3 retry and the failure at count 4 is reported.
        mCurrRetryTimes++;

        Logger.d(TAG, "send LCHttpGet, url: " + mUrl + ", mCurrRetryTimes: " + mCurrRetryTimes);

        // A fresh worker is needed each time because a Thread instance cannot be started twice.
        LiveCloudHttp liveCloudHttp = new LiveCloudHttp(mUrl, mParam, this);
        liveCloudHttp.get();
    }

    @Override
    public void onFailed(int statusCode, String errMessage) {
        Logger.e(TAG, "onFailed  mCurrRetryTimes = " + mCurrRetryTimes + ", url: " + mUrl + ", errMessage: " + errMessage);
        if (mCurrRetryTimes <= maxRetryTimes) {
            // retry
            get();
        } else {
            if (mCallBack != null) {
                mCallBack.onFailed(statusCode, errMessage);
            }
        }
    }

    @Override
    public void onProgressAdd(int byteSize) {
        if (mCallBack != null) {
            mCallBack.onProgressAdd(byteSize);
        }
    }

    @Override
    public void onSuccess(String allResponse) {
        if (mCallBack != null) {
            mCallBack.onSuccess(allResponse);
        }
    }
}
