/*
 * Provides a general dialog with an optional title, message, progress area, item list and up to
 * two buttons, built through CommonDialogBuilder. The builder only records settings in a
 * DialogParams instance. create() then makes a fresh CommonDialog, whose init inflates the layout
 * and caches its views, and calls applyTo to push every recorded setting onto those cached views.
 * Button and list clicks call the stored DialogInterface listeners with the dialog and then
 * dismiss it. Each button has its own 800 ms repeat-click guard.
 */
package com.qihoo.mall.common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.qihoo.frame.utils.util.ClickUtil

class CommonDialog(context: Context) : Dialog(context, R.style.common_dialog) {
    private val titleArea: LinearLayout
    private val titleText: TextView
    private val contentArea: LinearLayout
    private val contentText: TextView
    private val progressArea: LinearLayout
    private val progressBar: ProgressBar
    private val progressPercent: TextView
    private val listView: ListView
    private val bottomArea: LinearLayout
    private val positiveButton: Button
    private val negativeButton: Button
    private val divider: View

    /**
     * The layout must be set before the lookups, and every view field is assigned here, so
     * DialogParams.applyTo can use them directly.
     */
    init {
        setContentView(R.layout.common_view_dialog)
        titleArea = findViewById<LinearLayout>(R.id.areaTitle)
        titleText = findViewById<TextView>(R.id.txtTitle)
        contentArea = findViewById<LinearLayout>(R.id.areaContent)
        contentText = findViewById<TextView>(R.id.txtContentText)
        progressArea = findViewById<LinearLayout>(R.id.areaContentProgress)
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressPercent = findViewById<TextView>(R.id.txtProgressPercent)
        listView = findViewById<ListView>(R.id.listView)
        bottomArea = findViewById<LinearLayout>(R.id.areaBottom)
        positiveButton = findViewById<Button>(R.id.btnPositive)
        negativeButton = findViewById<Button>(R.id.btnNegative)
        divider = findViewById<View>(R.id.viewDivideLine)
    }

    /**
     * Setters return the builder for chaining. Nothing touches a dialog until create() or show().
     */
    class CommonDialogBuilder(context: Context) {
        private val dialogParams: CommonDialog.DialogParams

        init {
            this.dialogParams = CommonDialog.DialogParams(context)
        }

        fun setTitle(title: CharSequence): CommonDialog.CommonDialogBuilder {
            this.dialogParams.setTitle(title)
            return this
        }

        /**
         * Context.getText keeps any styling in the string resource, which getString would drop.
         */
        fun setTitle(@StringRes titleId: Int): CommonDialog.CommonDialogBuilder {
            val title = dialogParams.getContext().getText(titleId)
            return setTitle(title)
        }

        fun setMessage(message: CharSequence): CommonDialog.CommonDialogBuilder {
            this.dialogParams.setMessage(message)
            return this
        }

        fun setMessage(@StringRes messageId: Int): CommonDialog.CommonDialogBuilder {
            val message = dialogParams.getContext().getText(messageId)
            return setMessage(message)
        }

        fun setCancelable(cancelable: Boolean): CommonDialog.CommonDialogBuilder {
            this.dialogParams.setCancelable(cancelable)
            return this
        }

        fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener): CommonDialogBuilder {
            dialogParams.setPositiveText(text)
            dialogParams.setPositiveListener(listener)
            return this
        }

        fun setPositiveButton(
            @StringRes textId: Int,
            listener: DialogInterface.OnClickListener
        ): CommonDialog.CommonDialogBuilder {
            val text = dialogParams.getContext().getText(textId)
            return setPositiveButton(text, listener)
        }

        fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener): CommonDialogBuilder {
            dialogParams.setNegativeText(text)
            dialogParams.setNegativeListener(listener)
            return this
        }

        fun setNegativeButton(
            @StringRes textId: Int,
            listener: DialogInterface.OnClickListener
        ): CommonDialog.CommonDialogBuilder {
            val text = dialogParams.getContext().getText(textId)
            return setNegativeButton(text, listener)
        }

        /**
         * The listener is kept as the neutral listener and is later called with the tapped row's
         * position as its which argument.
         */
        fun setAdapter( adapter: ListAdapter, listener: DialogInterface.OnClickListener): CommonDialog.CommonDialogBuilder {
            dialogParams.setAdapter(adapter)
            dialogParams.setNeutralListener(listener)
            return this
        }

        /**
         * Each call makes a new dialog from the same params. Because setupListView stores its
         * default adapter back into the params, later dialogs from this builder reuse that
         * adapter.
         */
        fun create(): CommonDialog {
            val dialog = CommonDialog(dialogParams.getContext())
            dialogParams.applyTo(dialog)

            return dialog
        }

        fun show(): CommonDialog {
            val dialog = create()
            dialog.show()
            return dialog
        }
    }

    /**
     * As a nested class it can reach CommonDialog's private view fields, which applyTo writes to.
     */
    internal class DialogParams(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var positiveText: CharSequence? = null
        private var negativeText: CharSequence? = null
        private var positiveClickListener: DialogInterface.OnClickListener? = null
        private var negativeClickListener: DialogInterface.OnClickListener? = null
        private var neutralListener: DialogInterface.OnClickListener? = null
        private var showProgress: Boolean = false
        private var cancelable: Boolean = true
        /**
         * Combined with cancelable in applyTo, so it has effect only while the dialog is
         * cancelable.
         */
        private var canceledOnTouchOutside = true
        private var cancelListener: DialogInterface.OnCancelListener? = null
        private var items: Array<CharSequence>? = null
        private var adapter: ListAdapter? = null
        private val inflater: LayoutInflater

        init {
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        fun setTitle(title: CharSequence?) {
            this.title = title
        }

        fun setMessage(message: CharSequence?) {
            this.message = message
        }

        fun setPositiveText(positiveText: CharSequence?) {
            this.positiveText = positiveText
        }

        fun setNegativeText(negativeText: CharSequence?) {
            this.negativeText = negativeText
        }

        fun getPositiveListener(): DialogInterface.OnClickListener? = positiveClickListener

        fun setPositiveListener(positiveListener: DialogInterface.OnClickListener?) {
            this.positiveClickListener = positiveListener
        }

        fun getNegativeListener(): DialogInterface.OnClickListener? = negativeClickListener

        fun setNegativeListener(negativeListener: DialogInterface.OnClickListener?) {
            this.negativeClickListener = negativeListener
        }

        fun getNeutralListener(): DialogInterface.OnClickListener? = neutralListener

        fun setNeutralListener(listener: DialogInterface.OnClickListener?) {
            neutralListener = listener
        }

        fun setCancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }

        fun setAdapter(adapter: ListAdapter?) {
            this.adapter = adapter
        }

        fun getItems(): Array<CharSequence>? = items

        fun getInflater(): LayoutInflater = inflater

        fun getContext(): Context = context

        /**
         * Each section sets visibility in both branches, so views the params leave unset are
         * hidden rather than left as the layout defined them. The exception is the buttons when
         * neither text is set.
         */
        fun applyTo(dialog: CommonDialog) {
            if (title != null) {
                dialog.titleArea.visibility = View.VISIBLE
                dialog.titleText.setText(title)
            } else {
                dialog.titleArea.visibility = View.GONE
            }
            if (message != null) {
                dialog.contentText.setText(message)
                dialog.contentText.visibility = View.VISIBLE

                // Center the message when it fits on a single line
                val vto = dialog.contentText.getViewTreeObserver()
                // The listener fires before every draw, after layout has worked out the line
                // count. A one-line message is centred, and returning true lets the draw go ahead.
                vto.addOnPreDrawListener {
                    if (dialog.contentText.getLineCount() == 1) {
                        dialog.contentText.setGravity(Gravity.CENTER)
                    }
                    true
                }
            } else {
                dialog.contentText.visibility = View.GONE
            }
            if (showProgress) {
                dialog.progressArea.visibility = View.VISIBLE
            } else {
                dialog.progressArea.visibility = View.GONE
            }
            // setupListView builds a default adapter when none was given, so it is called only
            // when items or an adapter can back the list.
            if (items != null || adapter != null) {
                setupListView(dialog)
                dialog.listView.visibility = View.VISIBLE
            } else {
                dialog.listView.visibility = View.GONE
            }
            dialog.positiveButton.setOnClickListener {
                // Ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // Same guard as the negative button: repeats within 800 ms of this button's
                // recorded click time are ignored unless the button is Checkable.
                if (currentTimeMillis - ClickUtil.getLastClickTime(dialog.positiveButton) > 800 || dialog.positiveButton is Checkable) {
                    ClickUtil.setLastClickTime(dialog.positiveButton, currentTimeMillis)

                    var listener = getPositiveListener()
                    if (listener != null) {
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                    }
                    // The dialog closes whether or not a positive listener was set.
                    dialog.dismiss()
                }
            }
            dialog.negativeButton.setOnClickListener {
                // Ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtil.getLastClickTime(dialog.negativeButton) > 800 || dialog.negativeButton is Checkable) {
                    ClickUtil.setLastClickTime(dialog.negativeButton, currentTimeMillis)

                    var listener = getNegativeListener()
                    if (listener != null) {
                        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                    }
                    dialog.dismiss()
                }
            }

            // Exactly one of these three branches runs when at least one text is set. A single
            // button hides the divider and gets the _m background. With both texts null, none runs
            // and the buttons keep their layout state.
            if (positiveText != null && negativeText == null) {
                dialog.divider.visibility = View.GONE
                dialog.positiveButton.visibility = View.VISIBLE
                dialog.positiveButton.text = positiveText
                dialog.positiveButton.setBackgroundResource(R.drawable.common_selector_dailog_btn_m)
                dialog.negativeButton.visibility = View.GONE
            }
            if (positiveText == null && negativeText != null) {
                dialog.divider.visibility = View.GONE
                dialog.negativeButton.visibility = View.VISIBLE
                dialog.negativeButton.text = negativeText
                dialog.negativeButton.setBackgroundResource(R.drawable.common_selector_dailog_btn_m)
                dialog.positiveButton.visibility = View.GONE
            }
            // With two buttons the divider is shown, the negative button gets the _l background
            // and the positive button gets _r.
            if (positiveText != null && negativeText != null) {
                dialog.divider.visibility = View.VISIBLE
                dialog.positiveButton.visibility = View.VISIBLE
                dialog.positiveButton.text = positiveText
                dialog.positiveButton.setBackgroundResource(R.drawable.common_selector_dailog_btn_r)
                dialog.negativeButton.visibility = View.VISIBLE
                dialog.negativeButton.text = negativeText
                dialog.negativeButton.setBackgroundResource(R.drawable.common_selector_dailog_btn_l)
            }

            dialog.setCancelable(cancelable)
            // Making the dialog non-cancelable also blocks closing it by touching outside. For
            // example, setCancelable(false) turns both calls false, even though
            // canceledOnTouchOutside is true.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside && cancelable)
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener)
            }
        }

        private fun setupListView(dialog: CommonDialog) {
            val listView = dialog.listView
            // This only happens when no adapter was supplied. The adapter is assigned to the
            // params field, not a local, so it persists.
            if (adapter == null) {
                adapter = object : BaseAdapter() {

                    override fun getCount(): Int {
                        // Reached only when adapter was null, so applyTo's check guarantees items
                        // is non-null here.
                        return getItems()!!.size
                    }

                    override fun getItem(position: Int): Any {
                        return getItems()!![position]
                    }

                    override fun getItemId(position: Int): Long {
                        return position.toLong()
                    }

                    override fun getView(
                        position: Int,
                        convertView: View?,
                        parent: ViewGroup
                    ): View {
                        val view: View
                        val viewHolder: ViewHolder
                        // A recycled row already carries its ViewHolder in the tag, so only new
                        // rows are inflated and looked up.
                        if (convertView == null) {
                            val inflater = getInflater()
                            view = inflater.inflate(R.layout.common_view_dialog_item, parent, false)
                            viewHolder = ViewHolder()
                            viewHolder.setTextView(view.findViewById<View>(R.id.txtItem) as TextView)
                            view.setTag(viewHolder)
                        } else {
                            view = convertView
                            viewHolder = convertView.getTag() as ViewHolder
                        }


                        val textView = viewHolder.getTextView()
                        if (textView != null) {
                            val items = getItems()
                            // Each row shows the item at its own position; rows without a text
                            // view are returned unchanged.
                            textView.setText(if(items != null) items[position] else null)
                        }
                        return view
                    }

                    internal inner class ViewHolder {
                        private var textView: TextView? = null

                        fun getTextView(): TextView? {
                            return textView
                        }

                        fun setTextView(textView: TextView) {
                            this.textView = textView
                        }
                    }
                }
            }
            listView.setAdapter(adapter)
            listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {

                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Via the builder's setAdapter the neutral listener is always set before the
                    // list is shown. The row position is passed as which, then the dialog is
                    // dismissed.
                    getNeutralListener()!!.onClick(dialog, position)
                    dialog.dismiss()
                }

            })
        }
    }
}
