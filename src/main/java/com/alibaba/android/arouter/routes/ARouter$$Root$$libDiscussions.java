package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route group of the reviews: a product's reviews, the review editor and the page after posting.
 */
public class ARouter$$Root$$libDiscussions implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("discussion", ARouter$$Group$$discussion.class);
  }
}
