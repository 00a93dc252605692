/*
 * Maps route group "share" to its group class; the share provider is registered separately by
 * interface name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the share module.
 */
public class ARouter$$Root$$libShare implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("share", ARouter$$Group$$share.class);
  }
}
