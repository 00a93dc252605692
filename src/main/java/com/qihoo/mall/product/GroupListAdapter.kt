/*
 * Lists open groups for one item and runs a one-second countdown through a Handler that calls back
 * into the adapter. addGroups schedules the first tick, and each tick calls countDown on every
 * group, posts a ProductKey on the EventBus for any group that reports false, reschedules itself
 * and redraws all rows. A throttled join tap runs sendJoinRequest through ActionChain, and a
 * successful response passes the returned group id to OrderManager. Ticks continue until
 * stopCountDown or clearGroups removes them.
 */
package com.qihoo.mall.product

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.app.thirdparty.glide.RoundedBitmapImageTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.DateFormatter
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.ui.dialog2.LoadingDialog
import com.qihoo.mall.data.product.ProductForOrder
import com.qihoo.mall.ordermanager.OrderManager
import com.qihoo.mall.product.model.ProductKey
import org.greenrobot.eventbus.EventBus

class GroupListAdapter(
    private val context: Activity,
    private val id: String
) :
    androidx.recyclerview.widget.RecyclerView.Adapter<GroupListAdapter.GroupViewHolder>(),
    android.os.Handler.Callback {

    private val groups = arrayListOf<GroupInfo>()
    /**
     * Built with the adapter as its callback on the creating thread's Looper, so ticks change
     * groups and notify the adapter on that thread.
     */
    private val handler = Handler(this)
    private val tag = "ProductGroupListAdapter_${System.currentTimeMillis()}"

    /**
     * Looks up each row view once; the non-null assertions throw if the inflated layout lacks any
     * of these ids.
     */
    class GroupViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById<ImageView>(R.id.userHead)!!
        val name: TextView = view.findViewById<TextView>(R.id.userName)!!
        val left: TextView = view.findViewById<TextView>(R.id.userLeft)!!
        val time: TextView = view.findViewById<TextView>(R.id.timeLeft)!!
        val joinButton: TextView = view.findViewById<TextView>(R.id.joinGroup)!!
    }

    /**
     * Returns null for a position outside the list, so binding such a position changes nothing.
     */
    private fun getGroup(pos: Int) = groups.getOrNull(pos)

    private fun showJoinDialog(user: String, group: String) {
        ActionChain.execute(context, {
            sendJoinRequest(user, group)
        })
    }

    /**
     * Shows the loading dialog, then sends this adapter's id, num 1, the group id and the group's
     * user as headers; onError dismisses the dialog.
     */
    private fun sendJoinRequest(user: String, group: String) {
        LoadingDialog.showFor(context)
        SimpleRequest.Builder(context, GroupData::class.java)
            .setUrl(ProductUrls.getStartTuanUrl())
            .addHeader("item_id", id)
            .addHeader("num", "1")
            .addHeader("tuan_id", group)
            .addHeader("manager_qid", user)
            .setCallback(object : ResponseCallback<GroupData> {
                override fun onError(error: HttpError) {
                    // The default message stays unless the code is positive and the error has a
                    // non-blank message: code 0 shows the default, code 500 with a blank message
                    // shows the default, and code 500 with text shows that text.
                    var msg: String? = "网络连接异常，请稍后再试"
                    if (error.errorCode > 0) {
                        if (error.message.isNullOrBlank()) {
                            msg = "网络连接异常，请稍后再试"
                        } else {
                            msg = error.message
                        }
                    }
                    msg?.let { it.toastShort() }
                    LoadingDialog.dismissFor(context)
                }

                override fun onSuccess(response: SimpleResult<GroupData>) {
                    // Passes one unit of the item in the returned group to OrderManager; a missing
                    // group id becomes an empty string.
                    OrderManager.checkCartForOrder(
                        context,
                        ProductForOrder(id, 1, response.data?.id ?: ""), id, false)
                }

            }).build()
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.product_group_list_item_layout, viewGroup, false)
        return GroupViewHolder(view)
    }

    fun stopCountDown() {
        // Removes every pending message, the tick included, so no tick runs again until addGroups
        // schedules one.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        getGroup(position)?.let { item ->
            Glide.with(context).asBitmap().load(item.icon)
                .placeholder(R.drawable.default_my_avatar).error(R.drawable.default_my_avatar)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(RoundedBitmapImageTarget(holder.avatar))
            holder.name.text = item.name
            holder.left.text = context.resources.getString(R.string.product_group_user_left, item.left)
            // The stored time is multiplied by 1000 before formatting, so a value of 90 reaches
            // DateFormatter as 90000.
            holder.time.text =
                context.resources.getString(R.string.product_group_time_left, DateFormatter.format(item.time * 1000))
            val joinButton = holder.joinButton
            joinButton.setOnClickListener {
                // After an accepted click at 1000 ms, a click at 1500 ms is only 500 ms later and
                // is dropped, while one at 1900 ms is 900 ms later and goes through.
                val currentTimeMillis = System.currentTimeMillis()
                // ignore repeated clicks within 800 ms, except on checkable views
                if (currentTimeMillis - ClickUtil.getLastClickTime(joinButton) > 800L || joinButton is Checkable) {
                    ClickUtil.setLastClickTime(joinButton, currentTimeMillis)
                    showJoinDialog(item.user, item.id)
                }
            }
        }
    }

    fun addGroups(item: List<GroupInfo>?, notify: Boolean = true) {
        if (!item.isNullOrEmpty()) {
            groups.addAll(item)
            // Each non-empty addition queues a tick one second later; a null or empty list only
            // triggers the optional redraw.
            handler.sendEmptyMessageDelayed(0x01, 1000)
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    fun clearGroups(notify: Boolean = false) {
        groups.clear()
        // Removes only the tick message, unlike stopCountDown, which clears all pending messages.
        handler.removeMessages(0x01)
        if (notify) {
            notifyDataSetChanged()
        }
    }

    override fun handleMessage(msg: Message?): Boolean {
        msg?.let { message ->
            when (message.what) {
                // one-second countdown tick
                0x01 -> {
                    groups.forEach {
                        if (!it.countDown()) {
                            EventBus.getDefault().post(ProductKey(id))
                        }
                    }
                    handler.sendEmptyMessageDelayed(0x01, 1000)
                    notifyDataSetChanged()
                }
            }
        }
        // Returns true for every message, unknown codes included, so no message reaches the
        // Handler's own handleMessage.
        return true
    }
}
