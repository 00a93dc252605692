/*
 * Copies launch-intent extras into the BundleActivity passed as target: the "tab" int, which keeps
 * the activity's existing currentTab when absent, and the "jump" string.
 */
package com.qihoo.mall.entry.bundle

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

public class `BundleActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null;

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java);
    // The cast throws ClassCastException if target is any other type.
    var substitute = target as BundleActivity
    substitute.currentTab = substitute.intent.getIntExtra("tab",  substitute.currentTab);
    substitute.jumpTarget = substitute.intent.getStringExtra("jump");
  }
}
