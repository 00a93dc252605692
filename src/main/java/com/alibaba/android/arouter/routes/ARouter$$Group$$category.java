/*
 * Registers CategoryFragment as a FRAGMENT route, so navigation returns a fragment instance for
 * the caller to place. The stored path is lowercase, but the map key keeps its capital F, and
 * lookups go by that key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.category.CategoryFragment;

import java.util.Map;

public class ARouter$$Group$$category implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/category/categoryFragment", RouteMeta.build(RouteType.FRAGMENT, CategoryFragment.class, "/category/categoryfragment", "category", null, -1, Integer.MIN_VALUE));
  }
}
