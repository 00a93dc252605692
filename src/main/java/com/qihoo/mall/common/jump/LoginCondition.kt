/*
 * A ConditionalJump step that requires a logged-in account. When the user is not logged in, it
 * opens the account center and waits. It listens on the default EventBus between onStart and
 * onStop. A VisibilityEvent makes it recheck login, and a RefreshEvent unregisters it.
 */
package com.qihoo.mall.common.jump

import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.event.RefreshEvent
import com.qihoo.mall.common.event.VisibilityEvent
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.storage.AccountStorage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginCondition : ConditionalJump.Condition() {

    override val isSatisfied: Boolean
        get() = AccountStorage.isLoggedIn()

    override fun shouldRetry(): Boolean {
        ARouter.getInstance().navigation(ILogin::class.java)
                .openAccountCenter(activity)
        // Returning false makes execute wait for a VisibilityEvent instead of rechecking at once.
        return false
    }

    override fun onStart() {
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelLogin(event: RefreshEvent) {
        // This only unregisters. No chain callback fires, so the jump ends without reporting
        // success or failure.
        this.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSycnLogin(event: VisibilityEvent) {
        this.checkAndProceed()
    }
}
