/*
 * Registers two parameterless activity routes, "/rush/hall" and "/rush/out", under group "rush" in
 * the supplied route map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.rush.RushHallActivity;
import com.qihoo.mall.rush.out.RushOutActivity;

import java.util.Map;

public class ARouter$$Group$$rush implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Both entries pass priority -1 and extra -2147483648, and each key is the same string as its
    // path argument.
    atlas.put("/rush/hall", RouteMeta.build(RouteType.ACTIVITY, RushHallActivity.class, "/rush/hall", "rush", null, -1, -2147483648));
    atlas.put("/rush/out", RouteMeta.build(RouteType.ACTIVITY, RushOutActivity.class, "/rush/out", "rush", null, -1, -2147483648));
  }
}
