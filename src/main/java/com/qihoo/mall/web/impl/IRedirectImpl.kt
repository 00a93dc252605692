/*
 * Implements IRedirect for the web module. init, navigate and navigateWithFlag hand off to the
 * interface's own default bodies. navigateWithOptions routes through jumpAndToast. buildIntent
 * returns a new-task intent for JumpActivity.
 */
package com.qihoo.mall.web.impl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo.mall.web.jump.jumpAndToast

class IRedirectImpl : IRedirect {
    override fun init(context: Context) {
        super.init(context)
    }

    override fun navigate(context: Context, url: String?) {
        super.navigate(context, url)
    }

    override fun navigateWithFlag(context: Context, url: String?, newOne: Boolean) {
        super.navigateWithFlag(context, url, newOne)
    }

    override fun navigateWithOptions(context: Context, url: String?, newOne: Boolean, bundle: Bundle?) {
        // newOne lands in jumpAndToast's third parameter, isToast, so true makes a failed jump
        // show a toast rather than open anything new.
        jumpAndToast(context, url, newOne, bundle)
    }

    override fun buildIntent(context: Context, url: String?): Intent {
        return JumpActivity.getIntentForNewTask(context, url)
    }
}
