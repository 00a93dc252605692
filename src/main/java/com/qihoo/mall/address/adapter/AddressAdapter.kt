/*
 * Shows a list of shipping addresses in a RecyclerView and passes taps on each row to the caller.
 * The adapter owns its backing list, which appendItems fills and clearItems empties. While
 * binding, it resolves each item's province, city and county codes to names through LocationDao. A
 * mode of 0 enables swipe-to-delete and sends edit-icon taps to the click listener. Any other mode
 * disables swiping, shows the check box only for selected items, and sends edit-icon taps to the
 * edit listener. A confirmed delete posts a request and, on success, broadcasts a RestartEvent on
 * the default EventBus instead of changing the list itself.
 */
package com.qihoo.mall.address.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.address.AddressUrls
import com.qihoo.mall.address.R
import com.qihoo.mall.common.event.RestartEvent
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.storage.dao.LocationDao
import com.qihoo.mall.common.ui.dialog.CommonAlertDialog
import com.qihoo.mall.data.address.AddressItem
import com.qihoo.mall.uikit.widget.slide.SlideLayout
import org.greenrobot.eventbus.EventBus

/**
 * mode is read on every bind, so the value passed here fixes the row behaviour for the adapter's
 * whole life.
 */
class AddressAdapter(
    private val context: Context,
    private val mode: Int
) : RecyclerView.Adapter<AddressAdapter.AddressViewHolder>() {
    /**
     * Rows in display order; the positions handed to listeners are indexes into this list at bind
     * time.
     */
    private val items = arrayListOf<AddressItem>()
    private var itemClickListener: OnItemClickListener? = null
    private var itemEditListener: OnItemEditListener? = null
    /**
     * Row whose default label is visible; NO_POSITION hides the label on every row. Only
     * setSelectedAddressId changes it, and no notify call follows, so callers must refresh the
     * list for a change to show.
     */
    var selectedPosition = RecyclerView.NO_POSITION
        private set

    class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        val slideLayout: SlideLayout = itemView.findViewById(R.id.slider)
        val contentLayout: View = itemView.findViewById(R.id.llItem)
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val phoneView: TextView = itemView.findViewById(R.id.tvPhone)
        val defaultView: TextView = itemView.findViewById(R.id.tvDefault)
        val addressView: TextView = itemView.findViewById(R.id.tvAddress)
        val tipsView: TextView = itemView.findViewById(R.id.tvTips)
        val modifyView: ImageView = itemView.findViewById(R.id.ivModify)
        val deleteView: TextView = itemView.findViewById(R.id.tvDelete)
    }

    interface OnItemClickListener {
        fun onItemClick(item: AddressItem?, position: Int)
    }

    interface OnItemEditListener {
        fun onItemEdit(item: AddressItem?, position: Int)
    }

    /**
     * Returns null for positions outside the list instead of throwing, and onBindViewHolder then
     * leaves the row unfilled.
     */
    private fun getItem(position: Int) = items.getOrNull(position)

    /**
     * Joins province, city, county and street with single spaces, writing "--" for any code that
     * LocationDao cannot resolve or that resolves to an empty name. For example, a known province
     * and city with an unknown county give "P C -- street".
     */
    private fun formatAddress(item: AddressItem): String {
        val province = LocationDao.findProvinceByCode(item.province)?.name.orEmpty()
        val city = LocationDao.findCityByCode(item.city)?.name.orEmpty()
        val county = LocationDao.findDistrictByCode(item.county)?.name.orEmpty()
        return StringBuffer()
            .append(if (TextUtils.isEmpty(province)) "--" else province)
            .append(" ").append(if (TextUtils.isEmpty(city)) "--" else city)
            .append(" ").append(if (TextUtils.isEmpty(county)) "--" else county)
            .append(" ").append(item.address)
            .toString()
    }

    /**
     * True when the item is null or any of the three region codes fails to resolve to a non-empty
     * name. This is the same test that makes formatAddress print "--", and its result shows or
     * hides the tips label.
     */
    private fun isIncomplete(item: AddressItem?): Boolean {
        if (item == null) {
            return true
        }
        val provinceEmpty = TextUtils.isEmpty(LocationDao.findProvinceByCode(item.province)?.name)
        val cityEmpty = TextUtils.isEmpty(LocationDao.findCityByCode(item.city)?.name)
        val countyEmpty = TextUtils.isEmpty(LocationDao.findDistrictByCode(item.county)?.name)
        return provinceEmpty || cityEmpty || countyEmpty
    }

    /**
     * Posts the delete with the id in the addr_id header and the loading indicator enabled. The
     * response body is not read; success only posts RestartEvent so that another component can
     * reload, and this adapter's list stays unchanged.
     */
    private fun sendDeleteRequest(addrId: String) {
        SimpleRequest.Builder<Any>(context, Any::class.java, null).setUrl(AddressUrls.getDoDelAddrUrl())
            .addHeader("addr_id", addrId)
            .setLoadingEnabled(true)
            .setCallback(object : ResponseCallback<Any> {
                override fun onError(error: HttpError) {
                    // The server's message is shown only for a positive error code with a
                    // non-blank message; every other case shows the fixed network-error text.
                    val message = if (error.errorCode > 0) {
                        if (error.message.isNullOrBlank()) "网络连接异常，请稍后重试" else error.message
                    } else "网络连接异常，请稍后重试"
                    message?.toastShort()
                }

                override fun onSuccess(result: SimpleResult<Any>) {
                    EventBus.getDefault().post(RestartEvent())
                }
            }).buildPost()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.address_list_item, parent, false)
        return AddressViewHolder(itemView)
    }

    override fun getItemCount() = items.size

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    fun setOnItemEditListener(onItemEditListener: OnItemEditListener) {
        itemEditListener = onItemEditListener
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val item = getItem(position)
        // Swiping is enabled only in mode 0, and swiping is the only way to reach the delete
        // button.
        holder.slideLayout.setEnable(mode == 0)
        item?.let {
            holder.nameView.text = it.userName
            holder.phoneView.text = it.mobile
            holder.defaultView.visibility =
                if (position == selectedPosition) View.VISIBLE else View.GONE
            holder.addressView.text = formatAddress(it)
            holder.tipsView.visibility = if (isIncomplete(it)) View.VISIBLE else View.GONE
            // Outside mode 0 the check box is visible only for a selected item; in mode 0 it is
            // always hidden. The checked state is still set on every bind so that a recycled view
            // does not keep an old state.
            if (mode != 0) {
                if (item.selected) holder.checkBox.visibility = View.VISIBLE
                else holder.checkBox.visibility = View.GONE
            } else {
                holder.checkBox.visibility = View.GONE
            }
            holder.checkBox.isChecked = item.selected

            // Clicks within 800 ms of the previous one on the same view are ignored
            holder.checkBox.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtil.getLastClickTime(holder.checkBox) > 800L || holder.checkBox is Checkable) {
                    ClickUtil.setLastClickTime(holder.checkBox, currentTimeMillis)
                    itemClickListener?.onItemClick(item, position)
                }
            }
            holder.contentLayout.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtil.getLastClickTime(holder.contentLayout) > 800L || holder.contentLayout is Checkable) {
                    ClickUtil.setLastClickTime(holder.contentLayout, currentTimeMillis)
                    itemClickListener?.onItemClick(item, position)
                }
            }
            holder.modifyView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtil.getLastClickTime(holder.modifyView) > 800L || holder.modifyView is Checkable) {
                    ClickUtil.setLastClickTime(holder.modifyView, currentTimeMillis)
                    // In mode 0 the edit icon acts like a tap on the row; in any other mode it
                    // goes to the edit listener.
                    if (mode == 0) {
                        itemClickListener?.onItemClick(item, position)
                    } else {
                        itemEditListener?.onItemEdit(item, position)
                    }
                }
            }
            holder.deleteView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtil.getLastClickTime(holder.deleteView) > 800L || holder.deleteView is Checkable) {
                    ClickUtil.setLastClickTime(holder.deleteView, currentTimeMillis)
                    // Closes the swiped-open row before the confirmation dialog appears.
                    holder.slideLayout.close()
                    CommonAlertDialog(context).setMessage("确认要删除地址吗？")
                        .setLeftButton(R.string.cancel)
                        .setRightButton(R.string.sure, 1)
                        .setCallbacks { sendDeleteRequest(position.toString()) }
                        .show()
                }
            }
        }
    }

    /**
     * Parses the id as an integer and uses that number directly as the selected position. Null or
     * non-numeric input resets the selection to NO_POSITION. For example, "3" shows the default
     * label on the fourth row.
     */
    fun setSelectedAddressId(addressId: String?) {
        selectedPosition = addressId?.toIntOrNull() ?: RecyclerView.NO_POSITION
    }

    /**
     * Null or empty input adds nothing but still notifies when asked, so the call also works as a
     * plain refresh.
     */
    fun appendItems(newItems: List<AddressItem>?, notifyChanged: Boolean) {
        if (!newItems.isNullOrEmpty()) {
            items.addAll(newItems)
        }
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * Passing false and then calling appendItems with notifyChanged true replaces the contents
     * with a single full refresh.
     */
    fun clearItems(notifyChanged: Boolean) {
        items.clear()
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }
}
