package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * For tests: registers LostRoutes as ARouter's DegradeService, so a route whose part is not in the
 * build yet (e.g. /submitOrder/submitOrder) is recorded instead of dropped.
 */
public class ARouter$$Root$$testLostRoutes implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("testLostRoutes", ARouter$$Group$$testLostRoutes.class);
  }

}
