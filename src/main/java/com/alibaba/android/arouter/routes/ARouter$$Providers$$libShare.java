/*
 * Registers the share provider under its interface's full name, pointing at its implementation and
 * route "/share/impl".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.app.share.ShareImpl;

import java.util.Map;

/**
 * The share service, looked up by interface.
 */
public class ARouter$$Providers$$libShare implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // Another put under this key would replace this entry, since Map.put keeps the last value.
    providers.put("com.qihoo.mall.common.iService.IShare", RouteMeta.build(RouteType.PROVIDER, ShareImpl.class, "/share/impl", "share", null, -1, -2147483648));
  }
}
