/*
 * Registers the two address screens as ACTIVITY routes in the address group. When the group is
 * loaded, loadInto puts each entry into the shared route table. Each entry names its target class,
 * the lowercase form of its path, and a map from each extra's name to a type code, which is used
 * when extras are injected.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.address.AddressDetailActivity;
import com.qihoo.mall.address.AddressListActivity;

import java.util.Map;

public class ARouter$$Group$$address implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // addressDetailType and addressDetailId share type code 3, so they are read the same way.
    // addressEx has code 4 here and in the list route, so callers must pass it in one form to
    // either screen.
    atlas.put("/address/addressDetail", RouteMeta.build(RouteType.ACTIVITY, AddressDetailActivity.class, "/address/addressdetail", "address", new java.util.HashMap<String, Integer>(){{put("addressDetailType", 3); put("addressDetailId", 3); put("addressEx", 4); put("addressDetailOrderId", 8); put("addressDetailItem", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/address/addressList", RouteMeta.build(RouteType.ACTIVITY, AddressListActivity.class, "/address/addresslist", "address", new java.util.HashMap<String, Integer>(){{put("addressListSelectPosition", 3); put("addressEx", 4); put("addressListType", 3); }}, -1, Integer.MIN_VALUE));
  }
}
