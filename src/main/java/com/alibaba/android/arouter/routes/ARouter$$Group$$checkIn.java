/*
 * Registers the check-in screen as the only ACTIVITY route of its group, with four typed extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.checkin.CheckInActivity;

import java.util.Map;

public class ARouter$$Group$$checkIn implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path and group written into the entry are lowercased to "/checkin/checkin" and
    // "checkin", while the key keeps "checkIn". need_request and checked share type code 0, days
    // has code 3 and time has code 4.
    atlas.put("/checkIn/checkIn", RouteMeta.build(RouteType.ACTIVITY, CheckInActivity.class, "/checkin/checkin", "checkin", new java.util.HashMap<String, Integer>(){{put("need_request", 0); put("checked", 0); put("days", 3); put("time", 4); }}, -1, Integer.MIN_VALUE));
  }
}
