/*
 * Adapts the appointment items for a RecyclerView and appends one footer row after them whenever
 * the list is non-empty. The activity drives it: clearItems and addItems change the backing list,
 * and setHasMore records whether another page is expected, which the footer shows as either a
 * loading view or an end view. Each item row binds an image, title, price and times, a
 * tap-to-expand header that toggles the appointment time, and a buy button whose text, color and
 * click target follow buyStatus.
 */
package com.qihoo.mall.appointment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.mall.appointment.R
import com.qihoo.mall.appointment.entity.AppointmentItem
import com.qihoo.mall.common.iService.IRedirect

class AppointmentAdapter(context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * View type for appointment rows; footerType marks the extra last row.
     */
    private var itemType = 0
    private val footerType = 1
    /**
     * Read when the footer is bound and by the activity's load-more listener.
     */
    private var hasMore = false

    private var items = ArrayList<AppointmentItem>()
    private val context = context

    private fun getItem(pos:Int):AppointmentItem?{
        return items[pos]
    }

    /**
     * Null or empty lists add nothing, but the notify still runs when isDataChanged is true.
     */
    fun addItems(list:List<AppointmentItem>?, isDataChanged:Boolean){
        if(list!=null && !list.isEmpty()){
            items.addAll(list)
        }
        if(isDataChanged){
            notifyDataSetChanged()
        }
    }

    fun setHasMore(hasMore1: Boolean){
        hasMore = hasMore1
        // Only false re-binds the footer at the last position to switch it to the end view; the
        // activity calls it with true only after addItems(…, true), whose full refresh re-binds
        // the footer.
        if(!hasMore1){
            notifyItemChanged(itemCount-1)
        }
    }

    fun isHasMore():Boolean{
        return hasMore
    }

    fun clearItems(isDtataChanged: Boolean){
        items.clear()
        if(isDtataChanged){
            notifyDataSetChanged()
        }
    }


    /**
     * Adds one row for the footer, but none at all when there are no items; 3 items give 4 rows,
     * and 0 items give 0.
     */
    override fun getItemCount(): Int {
        if(items.size==0){
            return 0
        }else{
            return items.size+1
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The row just past the last item is the footer; with 3 items, for example, position 3 of
        // 4.
        if(position == items.size){
            return footerType
        }
        return itemType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)

        if(type == itemType){
            val itemHolder = holder as ItemViewHolder
            val item = getItem(position)
            if(item != null){
                Glide.with(context).asBitmap().load(item.logo).into(itemHolder.productImage)

                // Expanded state lives in item.flag, so the click reads and flips it on the item
                // and swaps the arrow icon and the time row's visibility.
                ClickUtil.setSingleClickListener(itemHolder.topLayout,object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        if(!item.flag){
                            itemHolder.arrow.setBackgroundResource(R.drawable.arrow_down)
                            itemHolder.appointmentTime.visibility = View.VISIBLE
                            item.flag = true
                        }else{
                            itemHolder.arrow.setBackgroundResource(R.drawable.arrow_right)
                            itemHolder.appointmentTime.visibility = View.GONE
                            item.flag = false
                        }
                    }
                })

                itemHolder.productName.setText(item.title)
                itemHolder.productPrice.text = context.getString(R.string.price, PriceFormatter.formatString(item.priceSale))

                // A start time that contains the marker text is shown as-is; any other value gets
                // a label prefix.
                if(item.buyStartTime.contains("期待")){
                    itemHolder.buyTime.text = item.buyStartTime
                }else{
                    itemHolder.buyTime.text = "抢购时间："+item.buyStartTime
                }
                itemHolder.appointmentTime.text = "预约时间："+item.creattime

                // Clears any listener left on a recycled row, since only the start status sets one
                // below.
                itemHolder.toBuy.setOnClickListener(null)
                when(item.buyStatus){
                    "wait" -> {
                        itemHolder.toBuy.text = "等待抢购"
                        itemHolder.toBuy.setTextColor(ContextCompat.getColor(context,R.color.grey9))
                        itemHolder.toBuy.setSelected(false)
                    }
                    "start" -> {
                        itemHolder.toBuy.text = "立即抢购"
                        itemHolder.toBuy.setTextColor(ContextCompat.getColor(context, R.color.red))
                        itemHolder.toBuy.setSelected(true)
                        ClickUtil.setSingleClickListener(itemHolder.toBuy,object:View.OnClickListener{
                            override fun onClick(v: View?) {
                                // Opens the item's buyUrl through the redirect service.
                                ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, item.buyUrl)
                            }

                        })
                    }
                    "end" -> {
                        itemHolder.toBuy.text = "抢购结束"
                        itemHolder.toBuy.setTextColor(ContextCompat.getColor(context,R.color.grey9))
                        itemHolder.toBuy.setSelected(false)
                    }
                }
            }
        }
        else if(type == footerType){
            val footerHolder = holder as FooterViewHolder
            // The footer shows the loading view while more pages are expected and the end view
            // otherwise.
            if(hasMore){
                footerHolder.moreFootView.visibility = View.VISIBLE
                footerHolder.nothingFootView.visibility = View.GONE
            }else{
                footerHolder.moreFootView.visibility = View.GONE
                footerHolder.nothingFootView.visibility = View.VISIBLE
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var v:RecyclerView.ViewHolder?=null
        if(viewType == itemType){
            val view = LayoutInflater.from(context).inflate(R.layout.appointment_item_my,parent,false)
            v = ItemViewHolder(view)
        }else if(viewType == footerType){
            val view = LayoutInflater.from(context).inflate(R.layout.common_list_footer_view,parent,false)
            v = FooterViewHolder(view)
        }
        // getItemViewType yields only the two known types; any other viewType would leave v null
        // and throw here.
        return v!!
    }


    class ItemViewHolder(view: View):RecyclerView.ViewHolder(view){
        val productImage:ImageView = view.findViewById<View>(R.id.ivProductImage) as ImageView
        val arrow:ImageView = view.findViewById<View>(R.id.ivArrow) as ImageView
        val productName:TextView = view.findViewById<View>(R.id.tvProductName) as TextView
        val productPrice:TextView = view.findViewById<View>(R.id.tvProductPrice) as TextView
        val buyTime:TextView = view.findViewById<View>(R.id.tvBuyTime) as TextView
        val appointmentTime:TextView = view.findViewById<View>(R.id.tvAppointmentTime) as TextView
        val toBuy:TextView = view.findViewById<View>(R.id.tvToBuy) as TextView
        val topLayout:RelativeLayout = view.findViewById<View>(R.id.rlTopLayout) as RelativeLayout
    }

    class FooterViewHolder(view: View): RecyclerView.ViewHolder(view){
        /**
         * The !! throws if the footer layout lacks either id.
         */
        val moreFootView:LinearLayout = view.findViewById<View>(R.id.more_foot_view)!! as LinearLayout
        val nothingFootView:ConstraintLayout = view.findViewById<View>(R.id.nothing_foot_view)!! as ConstraintLayout
    }

}
