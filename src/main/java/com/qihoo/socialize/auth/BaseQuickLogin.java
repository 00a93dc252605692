package com.qihoo.socialize.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.socialize.SocializeListener;
import com.qihoo.socialize.Validator;

/**
 * 所有社会化登录类的基类。
 */
public abstract class BaseQuickLogin {

    /**
     * The per-platform Validator passed in init. Subclasses cast it to the concrete type they
     * expect.
     */
    protected Validator config;
    protected Context context;

    /**
     * The registry calls this on every lookup, so overrides must tolerate repeated calls.
     */
    public void init(Context context, Validator config) {
        this.context = context;
        this.config = config;
    }

    /**
     * 执行登录操作
     * @param activity activity
     * @param listener 回调。
     */
    public abstract void login(Activity activity, SocializeListener listener);

    /**
     * 执行销毁操作。
     */
    public void destroy(){
        // Subclasses must override this before anything calls destroy.
        throw new RuntimeException("You must implementation destroy method at your handler.");
    }

    /**
     * onActivityResult方法调用。
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        // default NONE
    }
}
