/*
 * Adds the dialog service implementation to the providers map, keyed by the fully qualified name
 * of its interface.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qihoo.mall.dialog.impl.IDialogImpl;

import java.util.Map;

public class ARouter$$Providers$$libDialog implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The meta records the path "/dialog/impl" and group "dialog"; there are no parameters,
    // priority is -1 and extra is -2147483648.
    providers.put("com.qihoo.mall.common.iService.IDialog", RouteMeta.build(RouteType.PROVIDER, IDialogImpl.class, "/dialog/impl", "dialog", null, -1, -2147483648));
  }
}
