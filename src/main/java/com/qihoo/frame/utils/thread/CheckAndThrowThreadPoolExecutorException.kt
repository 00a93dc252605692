/*
 * Runtime wrapper for errors from thread-pool tasks that exposes an ExecutionException's cause
 * through original; for any other throwable, original stays null.
 */
package com.qihoo.frame.utils.thread

import java.util.concurrent.ExecutionException

/**
 * 包装线程池任务抛出的错误；若为[ExecutionException]，[original]保存其cause。
 */
class CheckAndThrowThreadPoolExecutorException(detailMessage: String, throwable: Throwable) : RuntimeException(detailMessage, throwable) {
    var original: Throwable? = null
        get() = field
        private set

    init {
        if (throwable is ExecutionException) {
            original = throwable.cause
        }
    }
}
