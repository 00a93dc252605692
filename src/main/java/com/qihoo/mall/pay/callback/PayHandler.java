/*
 * Contract for driving a payment. Each of its four methods takes the current Activity plus order,
 * pay and method ids. startPayWithState also receives a CheckPayStateResult.
 */
package com.qihoo.mall.pay.callback;

import android.app.Activity;

import com.qihoo.mall.pay.data.CheckPayStateResult;

/**
 * payhandler
 */
public interface PayHandler {
    void startPay(Activity activity, String orderId, String payId, String methodId);
    void startPayWithState(Activity activity, String orderId, String payId, String methodId,
                           CheckPayStateResult checkPayStateResult);

    void queryPayState(Activity activity, String orderId, String payId, String methodId);
    void showPayResult(Activity activity, String orderId, String payId, String methodId);
}
