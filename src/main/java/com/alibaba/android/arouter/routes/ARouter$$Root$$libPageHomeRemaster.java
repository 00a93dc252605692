/*
 * Maps route group "home" to the class holding its routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the home tab.
 */
public class ARouter$$Root$$libPageHomeRemaster implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The group name "home" is independent of the module name; callers look it up by "home".
    routes.put("home", ARouter$$Group$$home.class);
  }
}
