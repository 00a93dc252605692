package com.qihoo.adsdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.network.SendResult;

/**
 * One protocol that ReportSender sends a form body through.
 */
public interface ReportNetwork {
    int getId();

    SendResult send(Context context, String body);
}
