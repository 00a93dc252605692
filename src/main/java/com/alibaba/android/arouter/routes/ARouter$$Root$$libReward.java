/*
 * Maps route group "reward" to the class holding that group's routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the reward (share-to-earn) module.
 */
public class ARouter$$Root$$libReward implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Only a class reference is stored; the group class fills in its routes itself.
    routes.put("reward", ARouter$$Group$$reward.class);
  }
}
