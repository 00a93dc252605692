/*
 * Adds one ACTIVITY route, "/appointment/appointment", for MyAppointmentActivity. The null extras
 * map means no extra is injected by name. Priority -1 with extra Integer.MIN_VALUE leaves the
 * route unflagged.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.appointment.MyAppointmentActivity;

import java.util.Map;

public class ARouter$$Group$$appointment implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/appointment/appointment", RouteMeta.build(RouteType.ACTIVITY, MyAppointmentActivity.class, "/appointment/appointment", "appointment", null, -1, Integer.MIN_VALUE));
  }
}
