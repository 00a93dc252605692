/*
 * Subscribers get a CountEvent only from a success with non-null data; errors and null results
 * post nothing.
 */
package com.qihoo.mall.product

import com.qihoo.frame.network.HttpError
import com.qihoo.mall.common.event.CountEvent
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import org.greenrobot.eventbus.EventBus

/**
 * 网络请求的回调，将返回的数量通过 EventBus 发出
 */
class IntegerResponseCallback : ResponseCallback<Int> {

    override fun onSuccess(result: SimpleResult<Int>) {
        // A count of zero is still posted; only a null value stops here.
        val count = result.data ?: return
        EventBus.getDefault().post(CountEvent(count))
    }

    override fun onError(error: HttpError) {
    }

}
