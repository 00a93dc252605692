/*
 * Keeps login handlers by platform name and creates each one by reflection from a registered class
 * name. registerHandler records the class and either creates the instance at once or leaves it for
 * getHandler to create on first lookup. The handlers map may hold null values, and getHandler
 * treats those differently from an absent key. Each non-null handler that getHandler returns is
 * initialised again on every call, with the context and the validator registered for that name.
 */
package com.qihoo.socialize.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.socialize.Validator;
import com.qihoo.socialize.ValidatorRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * 社会化登录平台注册。
 * <p>提供平台注册并实例化、提供获取自身平台的实例</p>
 */
public class PlatformRegistry {
    private Map<String, BaseQuickLogin> handlers = new HashMap<String, BaseQuickLogin>();
    private Map<String, String> handlerClasses = new HashMap<String, String>();

    private Context context;

    public PlatformRegistry(Context context) {
        this.context = context;
    }

    /**
     * Any failure is logged and yields null, whether the class is missing, the class does not
     * extend BaseQuickLogin, or the class name is null.
     */
    private BaseQuickLogin createHandler(String handlerClazz) {
        BaseQuickLogin handler = null;
        try {
            handler = (BaseQuickLogin) Class.forName(handlerClazz).newInstance();
        } catch (Exception e) {
            Log.e("TAG", handlerClazz + " not found");
            e.printStackTrace();
            return null;
        }
        return handler;
    }

    public BaseQuickLogin getHandler(String name) {
        BaseQuickLogin handler = handlers.get(name);

        // A key that is stored with a null value is never retried, so after one failed creation
        // every later lookup for that name returns null.
        if (handler == null && !handlers.keySet().contains(name)) {
            String handlerClazz = handlerClasses.get(name);
            handler = createHandler(handlerClazz);
        }

        if (handler != null) {
            Validator validator = ValidatorRegistry.getValidator(name);
            handler.init(context, validator);
        }

        handlers.put(name, handler);

        return handler;
    }

    public void registerHandler(String name, String handlerClazz, boolean isInstance) {

        if (TextUtils.isEmpty(handlerClazz) || TextUtils.isEmpty(name)) {
            return;
        }


        if (handlerClazz.equals(handlerClasses.get(name))) {
            if (!isInstance || handlers.get(name) != null) {
                return;
            }
        } else {
            handlerClasses.put(name, handlerClazz);
            if (!isInstance) {
                if (handlers.get(name) == null) {
                    handlers.remove(name);
                }
                return;
            }
        }
        handlers.put(name, createHandler(handlerClazz));

    }

}
