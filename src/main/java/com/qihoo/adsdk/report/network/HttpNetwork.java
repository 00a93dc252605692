/*
 * Sends a report body as a UTF-8 form POST to AppInfo.uploadUrl through the configured HTTP
 * provider and returns the outcome as a SendResult. getId returns the shared static protocolId.
 */
package com.qihoo.adsdk.report.network;

import android.content.Context;

import com.qihoo.adsdk.report.HttpResponse2;
import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.sdk.report.network.SendResult;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the body to the upload URL through the configured HttpRequester. Status 200 is a
 * success; any other status or error is a failure with its message.
 */
final class HttpNetwork implements ReportNetwork {
    static HttpNetwork instance;
    static int protocolId;

    @Override
    public int getId() {
        return protocolId;
    }

    @Override
    public SendResult send(Context context, String body) {
        SendResult result = new SendResult();
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // A null body or a failing request throws here, and the catch below turns it into an
            // error message.
            HttpResponse2 response = QHConfig2.getHttpProvider().requestWithBody(AppInfo.uploadUrl, headers, body.getBytes(StandardCharsets.UTF_8));
            // Only status 200 counts as success; for example, 204 is a failure recorded as "status
            // 204".
            result.setSuccess(response.getStatusCode() == 200);
            if (response.getStatusCode() != 200) {
                result.setErrorMessage("status " + response.getStatusCode());
            }
        } catch (Throwable e) {
            // Catches Throwable, so even errors leave send returning a result instead of
            // propagating.
            result.setErrorMessage(String.valueOf(e));
        }
        return result;
    }
}
