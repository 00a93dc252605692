/*
 * Declares a share provider with a no-op default init, plus a singleton Holder reachable through
 * the HOLDER constant.
 */
package com.qihoo.mall.common.iService;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.json.JSONObject;

public interface IShare extends IProvider {

    @Override
    default void init(Context context) {
    }

    /**
     * 分享
     * */
    void share(Activity activity, JSONObject shareInfo);

    public static final IShare.Holder HOLDER = IShare.Holder.INSTANCE;


    final class Holder {
        static final IShare.Holder INSTANCE = new IShare.Holder();

        /**
         * The private constructor leaves INSTANCE as the only Holder, and HOLDER points to it.
         */
        private Holder(){}
    }

    final class DefaultImpls {
        public static void init(IShare share, Context context) {}
    }
}
