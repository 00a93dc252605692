package com.qihoo360.accounts.api.auth.p.model;

import com.qihoo360.accounts.api.CoreConstant;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** An account server answer: {"errno":..,"errmsg":..,...}, and the cookies it set. */
public class RpcResponseInfo {
    public int errno = -1;
    public String errmsg = "";
    /** What an error answer tells besides its message, or null. */
    public JSONObject errDetail;
    private JSONObject mJson;
    private String mOriginalData;
    private String mString;
    private Map<String, String> mCookies = new HashMap<String, String>();
    /** RESPONSE_STRING keeps the answer's text for getOriginalData; RESPONSE_JSONOBJECT only its JSON. */
    private CoreConstant.ResponseDataType mDataType = CoreConstant.ResponseDataType.RESPONSE_STRING;

    public RpcResponseInfo() {
    }

    public RpcResponseInfo(CoreConstant.ResponseDataType dataType) {
        mDataType = dataType;
    }

    public boolean from(String data) {
        mOriginalData = mDataType == CoreConstant.ResponseDataType.RESPONSE_STRING ? data : null;
        try {
            from(new JSONObject(data));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void from(JSONObject result) {
        mJson = result;
        errno = result.optInt("errno", -1);
        errmsg = result.optString("errmsg");
        errDetail = result.optJSONObject("errDetail");
    }

    public JSONObject getJsonObject() {
        return mJson;
    }

    public String getOriginalData() {
        return mOriginalData;
    }

    /** The part of the answer the caller asked for by its key, as text. */
    public String getString() {
        return mString;
    }

    public void setString(String string) {
        mString = string;
    }

    public Map<String, String> getCookies() {
        return mCookies;
    }

    public void setCookies(Map<String, String> cookies) {
        mCookies = cookies;
    }
}
