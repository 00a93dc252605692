/*
 * Shows search-record strings as a list, one row per string, and passes taps on a row to the
 * single registered listener. Records pile up through addRecords until clearRecords empties them.
 * Both redraw the whole list only when notify is true, so callers can make several changes and
 * redraw once. Each bound row gets a click handler that drops repeat taps, using a last-click time
 * that ClickUtil keeps for each view.
 */
package com.qihoo.mall.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.search.R

class SearchRecordAdapter(private val context: Context): RecyclerView.Adapter<SearchRecordAdapter.RecordViewHolder>() {

    private var listener: OnRecordClickListener? = null
    /**
     * Backing list in display order. Rows are only appended here, and they are removed only all at
     * once by clearRecords.
     */
    private val records = arrayListOf<String>()

    class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: RelativeLayout = view.findViewById(R.id.rlItem)
        val textView: TextView = view.findViewById(R.id.tvSearchName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        return createRecordViewHolder(parent, viewType)
    }

    private fun createRecordViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val view =  LayoutInflater.from(context).inflate(R.layout.search_item_record_words, parent, false)
        return RecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    private fun bindHolder(holder: RecordViewHolder, position: Int) {
        // getItemCount returns records.size, so position is always a valid index here.
        val record = records[position]
        holder.textView.text = record
        val view = holder.layout
        view.setOnClickListener {
            // Ignores repeated clicks within 800 ms, except on checkable views
            val currentTimeMillis = System.currentTimeMillis()
            // The stored time changes only when a tap is accepted, so ignored taps don't extend
            // the window. For example, with the last accepted tap at 1000 ms, a tap at 1500 is
            // dropped and a tap at 1900 passes.
            if (currentTimeMillis - ClickUtil.getLastClickTime(view) > 800L || view is Checkable) {
                ClickUtil.setLastClickTime(view, currentTimeMillis)
                // record and position are captured when the row is bound, so they describe the
                // data as it was at the last bind.
                listener?.onRecordClick(record, position)
            }
        }
    }

    fun setOnItemClickListener(listener: OnRecordClickListener) {
        this.listener = listener
    }

    /**
     * A null or empty list adds nothing, but notify still triggers a full refresh.
     */
    fun addRecords(records: List<String>?, notify: Boolean) {
        if (!records.isNullOrEmpty()) {
            this.records.addAll(records)
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    fun clearRecords(notify: Boolean) {
        this.records.clear()
        if (notify) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return records.size
    }

    interface OnRecordClickListener {
        fun onRecordClick(record: String?, position: Int)
    }
}
