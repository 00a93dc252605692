/*
 * Adds two parameterless activity routes in group "reward" to the route map; they differ only in
 * target class, path and last build argument.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.reward.MyShareRewardActivity;
import com.qihoo.mall.reward.ShareRewardActivity;

import java.util.Map;

public class ARouter$$Group$$reward implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The last argument is 1 here, against -2147483648 (Integer.MIN_VALUE) on the next entry; the
    // key keeps "myReward" mixed case while the path is lowercase.
    atlas.put("/reward/myReward", RouteMeta.build(RouteType.ACTIVITY, MyShareRewardActivity.class, "/reward/myreward", "reward", null, -1, 1));
    atlas.put("/reward/reward", RouteMeta.build(RouteType.ACTIVITY, ShareRewardActivity.class, "/reward/reward", "reward", null, -1, -2147483648));
  }
}
