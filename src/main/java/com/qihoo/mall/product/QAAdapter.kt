/*
 * Lists question-and-answer pairs in a RecyclerView, rendering both texts through
 * StringUtils.fromHtml and striping rows white and grey by position. Data enters through addQAs
 * and clearQAs. RecyclerView's create and bind callbacks forward to createHolder and bindHolder.
 */
package com.qihoo.mall.product

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.data.product.QA

internal class QAAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val qas = ArrayList<QA>()

    private fun getQA(position: Int): QA? {
        return qas.getOrNull(position)
    }

    /**
     * A null or empty list adds nothing, but with the default refresh the view is still notified.
     */
    fun addQAs(lst: List<QA>?, refresh: Boolean = true) {
        if (null != lst && lst.isNotEmpty()) qas.addAll(lst)
        if (refresh) notifyDataSetChanged()
    }

    fun clearQAs(refresh: Boolean = false) {
        qas.clear()
        if (refresh) notifyDataSetChanged()
    }

    fun createHolder(parent: ViewGroup, viewType: Int): QAViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.product_qas_layout, parent, false)

        return QAViewHolder(view)
    }

    /**
     * Sets the stripe before looking up the item, so a position with no QA still gets its colour:
     * positions 0 and 2 are white, and 1 and 3 are grey.
     */
    fun bindHolder(holder: QAViewHolder, position: Int) {
        (if (position % 2 == 0) holder.itemView.setBackgroundResource(R.color.white) else holder.itemView.setBackgroundResource(
            R.color.grey61
        ))

        val qa = getQA(position) ?: return
        holder.questionView.text = StringUtils.fromHtml(qa.question)
        holder.answerView.text = StringUtils.fromHtml(qa.answer)
    }

    override fun getItemCount(): Int {
        return qas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as QAViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    class QAViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val questionView: TextView = view.findViewById(R.id.productQAQ)
        val answerView: TextView = view.findViewById(R.id.productQAA)
    }
}
