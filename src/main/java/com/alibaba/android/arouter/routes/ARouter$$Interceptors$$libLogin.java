/*
 * Supplies the interceptor table with one login interceptor class, keyed by the integer 1.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.qihoo.mall.login.interceptor.LoginInterceptor;

import java.util.Map;

public class ARouter$$Interceptors$$libLogin implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    // Map.put on a key 1 that is already present replaces the class stored there.
    interceptors.put(1, LoginInterceptor.class);
  }
}
