/*
 * Registers FeedbackActivity as the only route of the feedback group, at "/feedback/feedback". It
 * declares no extras and keeps priority -1 with extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.feedback.FeedbackActivity;

import java.util.Map;

public class ARouter$$Group$$feedback implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/feedback/feedback", RouteMeta.build(RouteType.ACTIVITY, FeedbackActivity.class, "/feedback/feedback", "feedback", null, -1, Integer.MIN_VALUE));
  }
}
