/*
 * Registers MyPointsActivity at "/point/my" with no extras, priority -1 and extra
 * Integer.MIN_VALUE, so it carries no flag.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.points.MyPointsActivity;

import java.util.Map;

public class ARouter$$Group$$point implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/point/my", RouteMeta.build(RouteType.ACTIVITY, MyPointsActivity.class, "/point/my", "point", null, -1, Integer.MIN_VALUE));
  }
}
