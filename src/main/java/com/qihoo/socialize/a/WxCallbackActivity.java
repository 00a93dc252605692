package com.qihoo.socialize.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.socialize.SocializeManager;
import com.qihoo.socialize.auth.WeixinHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 接收微信调用后的回传数据。
 */
public class WxCallbackActivity extends Activity implements IWXAPIEventHandler {


    private WeixinHandler handler;

    /**
     * The handler is looked up again on every intent, so callbacks go to whichever instance the
     * registry holds now. Any Throwable from the SDK is swallowed. If it throws, neither onReq nor
     * onResp runs, so the activity finishes here instead of staying open.
     */
    private void dispatchIntent(Intent intent){
        handler = (WeixinHandler) SocializeManager.getInstance(getApplicationContext()).getPlatform("weixin");

        try {
            handler.getApi().handleIntent(intent, this);
        } catch (Throwable t){
            t.printStackTrace();
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dispatchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest callback instead of the intent that first
        // started the activity.
        setIntent(intent);
        dispatchIntent(intent);
    }



    @Override
    public void onReq(BaseReq req) {
        if (handler != null){
            handler.getEventHandler().onReq(req);
        }
        // The activity finishes even when no handler was found, so each delivered request closes
        // it.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (handler != null) {
            handler.getEventHandler().onResp(resp);
        }
        // The activity finishes after every response, whether or not a handler consumed it.
        finish();
    }

}
