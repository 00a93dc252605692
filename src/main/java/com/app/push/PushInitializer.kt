/*
 * Registers the local push receiver, then activates statistics and starts the push client; any
 * exception is printed, not rethrown.
 */
package com.app.push

import android.content.Context
import com.qihoo.pushsdk.cx.PushClientAgent

object PushInitializer {
    fun init(context: Context) {
        try {
            PushReceiver.register(context)
            PushClientAgent.getInstance().activeStatistics(context)
            PushClientAgent.getInstance().start(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
