/*
 * Process-wide facade that forwards every call to one lazily built FileLogger. init must run
 * before the first log call, because the FileLogger is built from the stored levels and folder on
 * first use and is never rebuilt. A later init changes nothing for it.
 */
package com.qihoo.frame.utils.log

object Logger2 {
    /**
     * The logger itself, for callers that reach it as Logger2.instance.
     */
    val instance: Logger2
        get() = this

    private var logcatLevel = 0
    private var fileLevel = 0
    /**
     * Logging before init leaves this unset, and the first log call then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var path: String

    @Volatile
    private var logger: FileLogger? = null

    private val fileLogger: FileLogger
        get() {
            val current = logger
            if (current != null) return current
            // The volatile read skips the lock once a logger exists, and the recheck under the
            // lock stops two threads from each building one.
            synchronized(this@Logger2) {
                val locked = logger
                if (locked != null) return locked
                val created = FileLogger(
                    logcatLevel, fileLevel, path
                )
                logger = created
                return created
            }
        }

    /**
     * @param logcatLevel 输出到LogCat的日志等级
     * @param fileLevel 输出到文件的日志等级
     * @param folder 日志文件夹,日志全名为`$folder/yyyy-MM-dd.log`
     */
    fun init(logcatLevel: Int, fileLevel: Int, folder: String) {
        this.logcatLevel = logcatLevel
        this.fileLevel = fileLevel
        path = folder
    }

    /**
     * 将会以"XFrame"作为日志TAG
     * @param msg 日志
     */
    fun debug(msg: String) {
        fileLogger.debug("XFrame", msg)
    }

    fun debug(tag: String, msg: String) {
        fileLogger.debug(tag, msg)
    }

    fun info(tag: String, msg: String) {
        fileLogger.info(tag, msg)
    }

    fun warning(tag: String, msg: String) {
        fileLogger.warning(tag, msg)
    }

    fun error(tag: String, msg: String) {
        fileLogger.error(tag, msg)
    }
}
