package com.qihoo.mall

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.service.DegradeService

/** For tests: the routes the app asked for that are not in the build yet, newest last. */
class LostRoutes : DegradeService {
    override fun init(context: Context?) {}

    override fun onLost(context: Context?, postcard: Postcard) {
        lost.add(postcard)
    }

    companion object {
        val lost = mutableListOf<Postcard>()
    }
}
