/*
 * Loads three routes for group "trolley", two activities and one fragment, each keyed by its
 * mixed-case path while the path argument is lowercased.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.trolley.TrolleyActivity;
import com.qihoo.mall.trolley.TrolleyFragment;
import com.qihoo.mall.trolley.collect.OrderCollectionsActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$trolley implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // This is the group's only route with a parameter: "promotion", paired with 9 in the anonymous
    // map's initializer; its extra is -2147483648.
    atlas.put("/trolley/collectionActivity", RouteMeta.build(RouteType.ACTIVITY, OrderCollectionsActivity.class, "/trolley/collectionactivity", "trolley", new HashMap<String, Integer>(){{put("promotion", 9); }}, -1, -2147483648));
    // The extra value is 1 here, the same as the fragment entry below.
    atlas.put("/trolley/trolleyActivity", RouteMeta.build(RouteType.ACTIVITY, TrolleyActivity.class, "/trolley/trolleyactivity", "trolley", null, -1, 1));
    // The FRAGMENT type makes this path resolve to a fragment class instead of an activity to
    // launch; it takes no parameters.
    atlas.put("/trolley/trolleyFragment", RouteMeta.build(RouteType.FRAGMENT, TrolleyFragment.class, "/trolley/trolleyfragment", "trolley", null, -1, 1));
  }
}
