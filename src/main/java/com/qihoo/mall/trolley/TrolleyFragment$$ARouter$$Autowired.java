/*
 * Injects routing arguments into a TrolleyFragment. It reads the "from" int out of the fragment's
 * arguments Bundle into the fragment's field.
 */
package com.qihoo.mall.trolley;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TrolleyFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TrolleyFragment substitute = (TrolleyFragment)target;
    // The fragment must have an arguments Bundle here. If the Bundle lacks the key, getInt yields
    // 0.
    substitute.from = substitute.getArguments().getInt("from");
  }
}
