package com.beltavik;

import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.TokenResult;
import com.qihoo.pushsdk.utils.LogUtils;

/** The answer to BeltaVikManager's token request; the token itself comes to BeltaVikReceiver.onToken. */
class ResultCallbackImpl implements ResultCallback<TokenResult> {
    private final BeltaVikManager manager;

    ResultCallbackImpl(BeltaVikManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(TokenResult result) {
        LogUtils.d("BeltaVikManager", manager + " token request answered: " + result.getStatusCode());
    }
}
