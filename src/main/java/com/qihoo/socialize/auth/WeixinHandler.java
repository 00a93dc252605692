/*
 * Drives the WeChat authorization login. init builds the SDK API and registers it with the
 * configured app id, and login sends an auth request. The callback activity later passes the SDK
 * response to getEventHandler, which turns it into one call on the stored listener. init must run
 * before login or getApi, because api stays null until then.
 */
package com.qihoo.socialize.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.socialize.AppIdValidator;
import com.qihoo.socialize.SocializeException;
import com.qihoo.socialize.SocializeListener;
import com.qihoo.socialize.Validator;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信授权登录Handler。
 */
public class WeixinHandler extends BaseQuickLogin {

    private IWXAPI api;
    private SocializeListener listener;
    private String scope = "snsapi_userinfo,snsapi_friend,snsapi_message";

    private boolean isWeixinInstalled(){
        return api.isWXAppInstalled();
    }

    @Override
    public void destroy() {
        listener = null;
    }

    @Override
    public void login(Activity activity, SocializeListener listener) {

        // The listener is stored before the install check, so both the immediate error and the
        // later response reach it. destroy clears it, and responses that arrive after that are
        // dropped.
        this.listener = listener;

        if (isWeixinInstalled()){

            SendAuth.Req req = new SendAuth.Req();
            req.scope = this.scope;
            req.state = "user_center_auth";

            api.sendReq(req);
        } else {

            SocializeException e = new SocializeException(30000, 35003, "wechat not installed.");

            if (this.listener != null){
                this.listener.onError("weixin", 3, e);
            }
        }
    }

    /**
     * config must be an AppIdValidator, or the cast throws. Each call replaces api with a new
     * instance.
     */
    @Override
    public void init(Context context, Validator config) {
        super.init(context, config);
        AppIdValidator validator = (AppIdValidator) config;

        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), validator.appId);
        api.registerApp(validator.appId);
    }

    protected void handleAuthResponse(SendAuth.Resp resp) {
        // Result codes map to action numbers. ERR_OK gives onComplete with action 1 and the
        // response fields. A user cancel or an auth denial gives onCancel with action 2. Any other
        // code gives onError with action 3.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("code", resp.code);
            data.put("country", resp.country);
            data.put("lang", resp.lang);
            data.put("state", resp.state);
            data.put("url", resp.url);
            if (listener != null) {
                listener.onComplete("weixin", 1, data);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL || resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            if (listener != null) {
                listener.onCancel("weixin", 2);
            }
        } else {

            // For example, errCode -1 with errStr "x" gives the message "weixin authorize error
            // (-1):x". The SDK code also becomes the exception's second argument.
            CharSequence msg = TextUtils.concat("weixin authorize error (", String.valueOf(resp.errCode), "):", resp.errStr);

            SocializeException e = new SocializeException(30001,
                    resp.errCode, msg.toString());
            if (listener != null) {
                listener.onError("weixin", 3, e);
            }
        }
    }

    public IWXAPI getApi(){
        return api;
    }

    public IWXAPIEventHandler getEventHandler(){
        return eventHandler;
    }

    private IWXAPIEventHandler eventHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // Only auth responses are handled here. Other response types and all requests are
            // ignored.
            switch (baseResp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH: {
                    handleAuthResponse((SendAuth.Resp) baseResp);
                }
                break;

                default:
                    break;
            }
        }
    };
}
