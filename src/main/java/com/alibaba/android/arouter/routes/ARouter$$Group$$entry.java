/*
 * Registers the bundle, guide and splash screens as ACTIVITY routes in the entry group. All three
 * accept a jump extra with type code 8, so the same jump value can be handed to any of them in one
 * form.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.entry.bundle.BundleActivity;
import com.qihoo.mall.entry.guide.GuideActivity;
import com.qihoo.mall.entry.splash.SplashActivity;

import java.util.Map;

public class ARouter$$Group$$entry implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Only the bundle route also takes tab, with code 3. All three entries share priority -1 and
    // extra Integer.MIN_VALUE.
    atlas.put("/entry/bundle", RouteMeta.build(RouteType.ACTIVITY, BundleActivity.class, "/entry/bundle", "entry", new java.util.HashMap<String, Integer>(){{put("tab", 3); put("jump", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/entry/guide", RouteMeta.build(RouteType.ACTIVITY, GuideActivity.class, "/entry/guide", "entry", new java.util.HashMap<String, Integer>(){{put("jump", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/entry/splash", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/entry/splash", "entry", new java.util.HashMap<String, Integer>(){{put("jump", 8); }}, -1, Integer.MIN_VALUE));
  }
}
