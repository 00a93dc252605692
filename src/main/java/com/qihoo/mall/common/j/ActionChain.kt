/*
 * Runs an action only once a login condition is met, by making the target and the dismiss action
 * the callbacks of a ConditionalJump.
 */
package com.qihoo.mall.common.j

import android.content.Context
import com.qihoo.mall.common.jump.ConditionalJump
import com.qihoo.mall.common.jump.LoginCondition

object ActionChain {
    class ActionCallback(private val action: () -> Unit) : ConditionalJump.SuccessCallback {
        override fun onSuccess() {
            // 成功回调，执行action
            action.invoke()
        }
    }

    class DismissCallback(private var action: (() -> Unit)?) : ConditionalJump.FailCallback {
        override fun onFailure() {
            action?.invoke()
        }
    }

    fun execute(context: Context, target: () -> Unit, dismissAction: (() -> Unit)? = null) {
        // If forContext returns null, the safe-call chain stops there and neither the target nor
        // the dismiss action runs.
        ConditionalJump.forContext(context)?.addCondition(LoginCondition())?.setSuccessCallback(ActionCallback(target))?.setFailCallback(
            DismissCallback(dismissAction))?.start()
    }
}
