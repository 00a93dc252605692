/*
 * Contract that ReportFacade forwards all of its calls to. It takes control flags and a channel
 * per app key, accepts events, exceptions and delayed reports with an upload level, and offers
 * cache loading, flush, policy check and clear.
 */
package com.qihoo.adsdk.report.store;

import android.content.Context;

import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.control.ControlFlags;

import org.json.JSONObject;

public interface ReportEngine {

    void setListener(Context context, String appkey, ControlFlags controlFlags);
    void setChannel(Context context, String appkey, String channel);


    void reportException(Context context, String appkey, String key, String message, JSONObject jsonObject, QHStatAgent.DataUploadLevel dataUploadLevel);

    void reportEvent(Context context, String appkey, String key, JSONObject jsonObject, QHStatAgent.DataUploadLevel dataUploadLevel);

    void reportWithDelay(Context context, String appkey, JSONObject jsonObject, long time, QHStatAgent.DataUploadLevel dataUploadLevel);

    boolean isEnabled();

    byte[] loadCache(Context context);
    void flush();
    boolean checkPolicy(Context context);


    void clear();

}
