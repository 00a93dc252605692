/*
 * Shows toasts through one shared Toast that is reused for every message, so each new message
 * replaces the view of the one before. show moves calls from other threads onto the main looper,
 * inflates a custom layout, and sets the toast's window params by reflection for animation and
 * full width. On Android 9 or lower with notifications disabled, it swaps Toast's static service
 * field once for a dynamic proxy. That proxy rewrites the package argument of enqueue calls and
 * then forwards them to the real service.
 */
package com.qihoo.frame.utils.toast

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.qihoo.frame.R
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.util.ReflectUtil
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Arrays

/**
 * 直接显示Toast。
 *
 * 无通知栏权限且系统版本不高于Android 9时，代理INotificationManager，
 * 将enqueueToast的包名参数替换为"android"，使Toast仍能显示。
 */
object ToastUtil {
    private var toast: Toast? = null
    /**
     * Set before the hook is tried, so a hook that fails is not tried again.
     */
    private var notificationHooked: Boolean = false

    /**
     * Built once, on first use, from the context in AppContext2.
     */
    private val toastInstance: Toast?
        get() {
            if (toast == null) {
                synchronized(ToastUtil::class.java) {
                    if (toast == null) {
                        toast = Toast.makeText(AppContext2.context, "", Toast.LENGTH_SHORT)
                    }
                }
            }
            return toast
        }

    private fun isNotificationEnabled(context: Context): Boolean {
        val notificationCompat = NotificationManagerCompat.from(context)
        return notificationCompat.areNotificationsEnabled()
    }

    /**
     * Gets the real service through Toast's static getService, wraps it in a proxy that implements
     * INotificationManager, and stores the proxy in Toast's static sService field so later toasts
     * go through it. Any reflection failure is printed and the toast goes ahead without the hook.
     */
    private fun hookNotificationService() {
        try {
            val getServiceMethod = ReflectUtil.getMethod(Toast::class.java, "getService")
            val iNotificationManagerObj = getServiceMethod?.invoke(null)
            val iNotificationManagerCls = ReflectUtil.loadClass("android.app.INotificationManager")
            val iNotificationManagerProxy = Proxy.newProxyInstance(Toast::class.java.classLoader, arrayOf<Class<*>>(iNotificationManagerCls!!), NotificationInvocationHandler(iNotificationManagerObj))
            val sServiceField = Toast::class.java.getDeclaredField("sService")
            sServiceField.isAccessible = true
            sServiceField.set(null, iNotificationManagerProxy)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun show(context: Context, resId: Int) {
        val msg = context.getString(resId)
        show(context, msg, Toast.LENGTH_SHORT)
    }

    fun show(context: Context, msg: String) {
        show(context, msg, Toast.LENGTH_SHORT)
    }

    fun show(context: Context, msg: String, duration: Int) {
        if (msg.isEmpty()) {
            return
        }
        // Off the main thread, the same arguments are posted to the main looper and this call
        // returns; the posted run then passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post(ShowToastRunnable(context, msg, duration))
            return
        }

        //show toast
        val toast = toastInstance
        if (toast != null) {
            val toastView = View.inflate(AppContext2.context, R.layout.toast_layout, null)
            val text = toastView.findViewById<View>(R.id.toast) as TextView
            text.text = msg
            toast.view = toastView
            toast.duration = duration
            toast.setGravity(Gravity.BOTTOM, 0, AppContext2.context.resources.getDimensionPixelSize(R.dimen.toast_margin))

            try {
                // mTN and mParams are Toast internals; if either is missing or is not a
                // LayoutParams, the toast shows with default params.
                val mTNField = ReflectUtil.getFieldValue(toast, "mTN")
                if (mTNField != null) {
                    val mParamsField = ReflectUtil.getFieldValue(mTNField, "mParams")
                    if (mParamsField != null && mParamsField is WindowManager.LayoutParams) {
                        mParamsField.windowAnimations = R.style.toast
                        mParamsField.width = WindowManager.LayoutParams.MATCH_PARENT
                        mParamsField.height = WindowManager.LayoutParams.WRAP_CONTENT
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The hook is applied at most once per process, only when notifications are off on API
            // 28 or lower, and is never undone.
            if (!isNotificationEnabled(context) && Build.VERSION.SDK_INT <= 28 && notificationHooked == false) {
                notificationHooked = true
                hookNotificationService()
            }
            toast.show()
        }
    }

    private class ShowToastRunnable internal constructor(private val context: Context, private val message: String, private val duration: Int) : Runnable {

        override fun run() {
            show(context, message, duration)
        }
    }

    private class NotificationInvocationHandler internal constructor(private val target: Any?) : InvocationHandler {

        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        override fun invoke(proxy: Any?, method: Method, args: Array<Any?>): Any? {
            // args[0] is the package argument; every other method passes through unchanged.
            if (method.name == "enqueueToast" || method.name == "enqueueToastEx") {
                args[0] = "android"
            }

            // Forwards to the real service with a copy of the arguments, which may have been
            // rewritten.
            return method.invoke(target, *Arrays.copyOf(args, args.size))
        }
    }
}
