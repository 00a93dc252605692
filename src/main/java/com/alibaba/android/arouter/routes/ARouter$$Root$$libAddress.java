/*
 * Maps route group "address" to the class that registers the group's routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the address module.
 */
public class ARouter$$Root$$libAddress implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // A group name reused by another root would replace this class in the shared map.
    routes.put("address", ARouter$$Group$$address.class);
  }
}
