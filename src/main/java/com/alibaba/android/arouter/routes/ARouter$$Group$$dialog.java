/*
 * Registers IDialogImpl as a PROVIDER under "/dialog/impl", so requesting that path yields a
 * service object. The route declares no extras, so nothing is injected into it by name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.dialog.impl.IDialogImpl;

import java.util.Map;

public class ARouter$$Group$$dialog implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/dialog/impl", RouteMeta.build(RouteType.PROVIDER, IDialogImpl.class, "/dialog/impl", "dialog", null, -1, Integer.MIN_VALUE));
  }
}
