/*
 * Tab item that stacks a title with two images, one shown when normal and one when checked, taking
 * its drawables, text, colors and starting checked flag from XML attributes. The constructor
 * copies those values into fields, then init inflates the layout, binds the child views and
 * applies the starting state. A click checks this tab and reports its view id to the listener.
 * Checking a tab unchecks every other tab in the siblings list, which gives radio-group behaviour
 * when all tabs are handed the same list.
 */
package com.qihoo.mall.uikit.widget.checker

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.uikit.R

class CheckedTabView : LinearLayout, View.OnClickListener {

    private var normalDrawable: Drawable? = null
    private var checkedDrawable: Drawable? = null
    private var checked: Boolean = false
    private var text: String = ""

    private var normalTextColor: Int = 0
    private var checkedTextColor: Int = 0

    /**
     * Stays empty until setSiblings is called, so a tab checked before then unchecks nothing; the
     * list passed in is stored by reference, not copied.
     */
    private var siblings = ArrayList<CheckedTabView>()

    private var onCheckedListener: OnCheckedListener? = null

    private lateinit var title: TextView
    private lateinit var imageNormal: ImageView
    private lateinit var imageChecked: ImageView

    @JvmOverloads
    constructor(context: Context, attributes: AttributeSet? = null, def: Int = 0) : super(context, attributes, def) {
        val typedArray = context.obtainStyledAttributes(attributes, R.styleable.CheckedTabView)
        normalDrawable = typedArray.getDrawable(R.styleable.CheckedTabView_drawableNormal)
        checkedDrawable = typedArray.getDrawable(R.styleable.CheckedTabView_drawableChecked)
        checked = typedArray.getBoolean(R.styleable.CheckedTabView_checked, false)
        text = typedArray.getString(R.styleable.CheckedTabView_text) ?: ""
        normalTextColor = typedArray.getColor(R.styleable.CheckedTabView_textColorNormal, ContextCompat.getColor(context, R.color.checked_tab_view_normal))
        checkedTextColor = typedArray.getColor(R.styleable.CheckedTabView_textColorChecked, ContextCompat.getColor(context, R.color.checked_tab_view_checked))
        // The attributes are recycled before init because every value is already copied into
        // fields, and init must come after them since it reads those fields.
        typedArray.recycle()
        init()
    }

    /**
     * Only the checked image is started or stopped, and only when its drawable is an
     * AnimationDrawable; the normal image is just shown or hidden.
     */
    private fun updateState(state: Boolean) {

        val colorId: Int

        if (state) {
            imageNormal.visibility = View.GONE
            imageChecked.visibility = View.VISIBLE
            if (imageChecked.drawable is AnimationDrawable) {
                (imageChecked.drawable as AnimationDrawable).start()
            }
            colorId = checkedTextColor

        } else {
            imageNormal.visibility = View.VISIBLE
            imageChecked.visibility = View.GONE
            if (imageChecked.drawable is AnimationDrawable) {
                (imageChecked.drawable as AnimationDrawable).stop()
            }
            colorId = normalTextColor
        }
        title.setTextColor(colorId)
        // Only checking spreads to siblings, and their setChecked(false) never comes back into
        // this loop, so it cannot recurse. Example: tabs A, B and C share one list; checking B
        // calls A.setChecked(false) and C.setChecked(false) and skips B itself.
        if (state) {
            for (item in siblings) {
                if (item != this) {
                    item.setChecked(false)
                }
            }
        }
    }

    //使用Java可以这么调用:checkedTabView.setOnCheckedListener(this::itemCall)
    fun setOnCheckedListener(onCheckedListener: OnCheckedListener): CheckedTabView {
        this.onCheckedListener = onCheckedListener
        return this
    }

    fun setSiblings(siblings: ArrayList<CheckedTabView>): CheckedTabView {
        this.siblings = siblings
        return this
    }


    fun init() {
        orientation = VERTICAL
        val view = View.inflate(context, R.layout.checked_tab_view, this)
        title = view.findViewById(R.id.checkedTabViewTitle)
        imageNormal = view.findViewById(R.id.checkedTabViewImageNormal)
        imageChecked = view.findViewById(R.id.checkedTabViewImageChecked)
        title.text = text
        imageNormal.setImageDrawable(normalDrawable)
        imageChecked.setImageDrawable(checkedDrawable)
        updateState(checked)
        setSingleClickListener(this@CheckedTabView)
    }

    fun getCheckedImageView(): ImageView {
        return imageChecked
    }

    fun getNormalImageView(): ImageView {
        return imageNormal
    }

    /**
     * The tab is checked before the listener runs, so the listener sees the siblings already
     * unchecked; id is the view id, which is View.NO_ID when none was set.
     */
    override fun onClick(v: View) {
        setChecked(true)
        onCheckedListener?.onTabSelected(id)
    }

    /**
     * Public so that siblings can uncheck this tab; it runs updateState even when the flag is
     * unchanged.
     */
    fun setChecked(checked: Boolean) {
        this.checked = checked
        updateState(checked)
    }

    interface OnCheckedListener {
        /**
         * i receives the view id of the tab that was clicked.
         */
        fun onTabSelected(i: Int)
    }


}
