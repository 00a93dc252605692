/*
 * Maps three route groups, setting, feedback and appointment, each to its own group class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of settings, feedback and reservations.
 */
public class ARouter$$Root$$libSetting implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Three distinct keys, so all three groups land in the map whatever the put order.
    routes.put("setting", ARouter$$Group$$setting.class);
    routes.put("feedback", ARouter$$Group$$feedback.class);
    routes.put("appointment", ARouter$$Group$$appointment.class);
  }
}
