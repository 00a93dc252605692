/*
 * Holds device switches for hardware encode and decode, RTC hardware encode, face effects, beauty
 * and echo cancellation; most default to on and hardware decode to off. getCodecConfigFromServer
 * sends a GET with the app, version, device and model parameters plus Stats' common parameters. On
 * a ret of 0 it overwrites every switch from the reply, treating absent keys as 1. The getters
 * report true only for exactly 1, so they show the defaults until a reply arrives and the server
 * values after.
 */
package com.qihoo.livecloud.tools;

import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpGet;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CodecConfig {
    public static final String TAG = "LiveCloud";

    private String bid;
    private String ver;
    private String sdkVer;
    private String mid;
    private String pid = "ANDROID";
    /**
     * Brand and model joined by an underscore; URL-encoded when sent.
     */
    private String model = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
    private int canHWEncode = 1;
    private int canHWDecode = 0;

    private int canRtcHWEncode = 1;

    private String mUrlCc;


    private int mEnableFaceu = 1;
    private int mEnableBeauty = 1;
    private int mEnableAEC = 1;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static class CodecConfigHolder {
        private static CodecConfig instance = new CodecConfig();
    }
    public static CodecConfig getInstance() {
        return CodecConfigHolder.instance;
    }

    private CodecConfig() {

    }

    protected void setMid(String mid) {
        this.mid = mid;
    }

    protected void setBid(String bid) {
        this.bid = bid;
    }

    protected void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Builds the query map; Stats' common parameters are added last and replace any key with the
     * same name.
     */
    private HashMap<String, ?> createParameters() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("bid", bid);
        parameters.put("ver", ver);
        parameters.put("sdk_ver", sdkVer);
        parameters.put("mid", mid);
        parameters.put("pid", pid);
        parameters.put("model", urlEncode(model));
        HashMap<String, String> common = Stats.getCommonUrlParam();
        parameters.putAll(common);
        return parameters;
    }

    protected void setUrlCc(String url) {
        this.mUrlCc = url;
    }

    /**
     * 从服务端获取编解码配置
     */
    public void getCodecConfigFromServer() {
        // Falls back to a default host when no URL was set, and adds a trailing slash so that
        // appending codec gives base/codec rather than basecodec.
        if (TextUtils.isEmpty(mUrlCc)) {
            mUrlCc = "http://codec.vendor.example/";
        }
        if (!mUrlCc.endsWith("/")) {
            mUrlCc = mUrlCc + "/";
        }
        String url = mUrlCc + "codec";
        LiveCloudHttpParam httpParam = new LiveCloudHttpParam();
        httpParam.setParameter(createParameters());

        HttpCallBack httpCallBack = new HttpCallBack() {

            @Override
            public void onFailed(int errCode, String errMessage) {
                Logger.ef(LogEntry.logGetTransportId(), TAG, TAG + ", getCodecConfigFromServer failed, errCode: " + errCode + ", errMessage: " + errMessage);
            }

            @Override
            public void onSuccess(String result) {
                Logger.iif(LogEntry.logGetTransportId(), TAG, TAG + ", getCodecConfigFromServer result: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any ret other than 0 leaves all switches unchanged.
                        int ret = JsonUtils.getJsonInt(jsonObject, "ret", -1);
                        if (ret == 0) {
                            // Missing keys default to 1, so a success reply without live_decode
                            // turns hardware decode on even though the field starts at 0.
                            int liveEncode = JsonUtils.getJsonInt(jsonObject, "live_encode", 1);
                            int liveDecode = JsonUtils.getJsonInt(jsonObject, "live_decode", 1);
                            int rtcEncode = JsonUtils.getJsonInt(jsonObject, "rtc_encode", 1);
                            int faceuEnable = JsonUtils.getJsonInt(jsonObject, "faceu_enable", 1);
                            int beautyEnable = JsonUtils.getJsonInt(jsonObject, "beauty_enable", 1);
                            int aecEnable = JsonUtils.getJsonInt(jsonObject, "aec_enable", 1);

                            // All six are written together after every value has been read, so if
                            // parsing throws, none of the switches change.
                            canHWEncode = liveEncode;
                            canHWDecode = liveDecode;
                            canRtcHWEncode = rtcEncode;
                            mEnableBeauty = beautyEnable;
                            mEnableFaceu = faceuEnable;
                            mEnableAEC = aecEnable;
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG,  TAG + "," + e.getMessage());
                    }
                }
            }

            @Override
            public void onProgressAdd(int speedPerSecond) {

            }
        };
        new LCHttpGet(url, httpParam, httpCallBack).get();
    }

    /**
     * True only for exactly 1; any other server value, such as 2 or -1, reads as false.
     */
    public boolean supportHardwareEncode() {
        return canHWEncode == 1;
    }

    public boolean supportHardwareDecode() {
        return canHWDecode == 1;
    }

    public boolean supportRtcHardwareEncode() {
        return canRtcHWEncode == 1;
    }


    public boolean enableFaceu() {
        return mEnableFaceu == 1;
    }

    public boolean enableBeauty() {
        return mEnableBeauty == 1;
    }

    public boolean enableAEC() {
        return mEnableAEC == 1;
    }


    /**
     * Returns the input unchanged if UTF-8 is reported unsupported; URLEncoder turns spaces into
     * '+'.
     */
    private String urlEncode(String value) {
        try {
            value = URLEncoder.encode(value.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }
}
