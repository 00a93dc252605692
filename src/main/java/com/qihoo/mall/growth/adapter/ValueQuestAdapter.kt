/*
 * Renders a list of ValueQuest items as rows showing a title, a description and an optional action
 * label. getView reuses a recycled row when one is given. Each row keeps its three text views in a
 * ViewHolder stored in the view's tag, so later binds skip the findViewById lookups.
 */
package com.qihoo.mall.growth.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.growth.R
import com.qihoo.mall.growth.entity.ValueQuest

class ValueQuestAdapter(context: Context) : BaseDataAdapter(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view: View
        // With no recycled row, a new one is inflated and its holder is attached to the tag;
        // otherwise the holder set here is read back from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(
                R.layout.growth_item_value_quest, parent, false
            )
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val vq = getItem(position) as ValueQuest?
        if (vq != null) {
            holder.titleView.text = vq.title
            holder.infoView.text = vq.desc
            // TextUtils.isEmpty is true for both null and "", so an empty btnName hides the label:
            // "" gives GONE, while "Go" gives VISIBLE.
            holder.actionView.visibility = if (TextUtils.isEmpty(vq.btnName)) View.GONE else View.VISIBLE
            holder.actionView.text = vq.btnName
        }
        return view
    }


    private class ViewHolder {
        val titleView: TextView
        val infoView: TextView
        val actionView: TextView

        constructor(view: View) {
            titleView = view.findViewById<View>(R.id.valueQuestTitle)!! as TextView
            infoView = view.findViewById<View>(R.id.valueQuestInfo)!! as TextView
            actionView = view.findViewById<View>(R.id.valueQuestAction)!! as TextView
        }
    }
}
