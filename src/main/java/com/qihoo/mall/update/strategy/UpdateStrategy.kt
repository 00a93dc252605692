/*
 * Base for update strategies; every hook has an empty default, so subclasses override only the
 * steps they need.
 */
package com.qihoo.mall.update.strategy

import com.qihoo.mall.update.UpdateAppManager

abstract class UpdateStrategy {
    open fun onStart() {}
    open fun execute(updateAppManager: UpdateAppManager) {}
    open fun onMessage(message: String) {}
    open fun onFinish() {}
}
