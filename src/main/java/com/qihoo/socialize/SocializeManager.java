/*
 * Process-wide entry point that runs social-platform logins through handlers held in a
 * PlatformRegistry. login first resets any earlier attempt, then records the platform as current
 * and hands a wrapped listener to its handler. onActivityResult later forwards results to that
 * same current handler, so it only has an effect after login.
 */
package com.qihoo.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.socialize.auth.BaseQuickLogin;
import com.qihoo.socialize.auth.PlatformRegistry;
import com.qihoo.socialize.callback.SocializeCallbackAdapter;

public class SocializeManager {
    private PlatformRegistry platformRegistry;
    private Context context;
    private static SocializeManager instance;
    private String currentPlatform = null;
    private SocializeListener listener = null;

    private SocializeManager(Context context) {
        this.context = context.getApplicationContext();
        platformRegistry = new PlatformRegistry(this.context);
    }

    /**
     * The singleton is rebuilt when none exists or its registry is null. Otherwise the passed
     * context is ignored, so the first caller's application context stays in use.
     */
    public static synchronized SocializeManager getInstance(Context context) {
        boolean recreate = instance == null || instance.platformRegistry == null;
        if(recreate){
            instance = new SocializeManager(context);
        }
        return instance;
    }

    public BaseQuickLogin getPlatform(String platform){
        if(platformRegistry != null){
            return platformRegistry.getHandler(platform);
        }
        return null;
    }

    public void release(){
        resetCurrentPlatform();
    }



    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results go to the handler of the platform chosen by the latest login, and the request
        // code is not checked here.
        BaseQuickLogin platform = getPlatform(currentPlatform);
        if(platform != null){
            platform.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void login(Activity activity,String platform,SocializeListener l){
        resetCurrentPlatform();
        currentPlatform = platform;
        listener = new SocializeCallbackAdapter(this,l);
        BaseQuickLogin p = getPlatform(platform);
        // An unregistered platform is not logged in. It is reported through the wrapped listener
        // as an error with action 3 and codes 30000 and 35002.
        if(p == null){
            listener.onError(platform,
                    3,
                    new SocializeException(30000,35002,platform + " not be configed."));
        }else{
            p.login(activity, listener);
        }
    }

    public void registerPlatform(String platformName,Validator validator, String constructorParam,boolean overwrite){
        // The validator is stored without overwrite, so an earlier validator for this name stays.
        // The handler registration follows the overwrite flag.
        ValidatorRegistry.registerValidator(platformName,validator, false);
        platformRegistry.registerHandler(platformName,constructorParam,overwrite);
    }

    public void resetCurrentPlatform(){
        if(currentPlatform != null){
            BaseQuickLogin platform = getPlatform(currentPlatform);
            if(platform != null){
                // Any failure while destroying is printed and swallowed, so the current name and
                // listener are still cleared.
                try{
                    platform.destroy();
                }catch(Throwable t){
                    t.printStackTrace();
                }
            }
        }
        currentPlatform = null;
        listener = null;
    }




}
