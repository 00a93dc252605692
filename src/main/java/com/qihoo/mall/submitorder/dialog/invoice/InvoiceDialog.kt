/*
 * Shows an invoice form where the user can turn invoicing on or off, choose a personal or company
 * title, enter a company name and tax number, and give a contact phone. initViews first fills the
 * widgets from the InvoiceEntity it was given, and only then attaches listeners, so that
 * prefilling fires none of them. The switch, the radio group and enableInvoiceTypes share two
 * fields: invoiceType, which holds the chosen title, and contactPhone, which holds the saved phone
 * number. On confirm, the form is validated and its values are written back into the same entity.
 * That entity is then posted with orderId on the default EventBus, and the dialog closes.
 */
package com.qihoo.mall.submitorder.dialog.invoice

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.util.ValidateUtil
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.common.event.InvoiceParams
import com.qihoo.mall.data.bill.InvoiceEntity
import com.qihoo.mall.data.bill.InvoiceInfo
import com.qihoo.mall.submitorder.R
import com.qihoo.mall.uikit.widget.SwitchButton
import org.greenrobot.eventbus.EventBus

/**
 * 底部弹出的发票选择供选择发票相关的信息
 *
 */
class InvoiceDialog(
    context: Context,
    private val orderId: Long,
    private var invoice: InvoiceEntity,
    private val invoiceInfos: ArrayList<InvoiceInfo>?
) : BaseSelectionDialog(context) {

    companion object {

    }

    /**发票类型选择位置，0:个人，1：公司*/
    private var invoiceType = 0
    /**联系电话*/
    private var contactPhone = ""

    override fun getContentLayoutId(): Int {
        return R.layout.submit_order_select_invoice_dialog
    }

    /**
     * The order matters: bindInvoiceData sets the widgets before any listener exists. This is why
     * it must set the company block's visibility itself instead of relying on the radio group
     * listener.
     */
    override fun initViews() {
        bindInvoiceData()
        bindListeners()
    }

    override fun getTitleResId(): Int {
        return R.string.submit_order_invoice
    }

    /**
     * 根据抬头名称查询查询税号
     */
    private fun findTaxNumberByContent(keyword: String?): String? {
        // Returns null when there is no keyword or no saved titles to search.
        if (keyword.isNullOrEmpty() || invoiceInfos.isNullOrEmpty()) {
            return null
        }
        // The first entry whose content equals the keyword exactly wins. The match is
        // case-sensitive and uses no partial matching.
        invoiceInfos.forEach {
            if (keyword == it.content) {
                return it.taxNumber
            }
        }
        return null
    }

    private fun bindInvoiceData() {
        findViewById<EditText>(R.id.etCompanyName).setText(invoice.invoiceCompanyName ?: "")
        findViewById<EditText>(R.id.etCompanyId).setText(invoice.invoiceCompanyId ?: "")
        findViewById<EditText>(R.id.etContactPhone).setText(invoice.invoicePhoneNumber ?: "")
        contactPhone = invoice.invoicePhoneNumber ?: ""
        // Any invoiceTypeId other than these three leaves the switch and radio buttons as the
        // layout defines them.
        when (invoice.invoiceTypeId) {
            "no" -> {
                // In the "no" case, updateInvoiceViews(false) moves the phone just set above into
                // contactPhone and clears the field. The number comes back when the switch is
                // turned on.
                invoiceType = 0
                findViewById<SwitchButton>(R.id.switchOpenInvoice).isChecked = false
                updateInvoiceViews(false)
            }

            "company" -> {
                invoiceType = 1
                findViewById<SwitchButton>(R.id.switchOpenInvoice).isChecked = true
                findViewById<RadioButton>(R.id.rbPersonal).isChecked = false
                findViewById<RadioButton>(R.id.rbCompany).isChecked = true
                findViewById<LinearLayout>(R.id.llCompanyInfo).visibility = View.VISIBLE
                // Setting invoiceType before this call matters. enableInvoiceTypes re-checks the
                // radio button that invoiceType names.
                updateInvoiceViews(true)
            }

            "person" -> {
                invoiceType = 0
                findViewById<SwitchButton>(R.id.switchOpenInvoice).isChecked = true
                findViewById<RadioButton>(R.id.rbPersonal).isChecked = true
                findViewById<RadioButton>(R.id.rbCompany).isChecked = false
                findViewById<LinearLayout>(R.id.llCompanyInfo).visibility = View.GONE
                updateInvoiceViews(true)
            }
        }
    }

    /**
     * The isOpen branch enables and recolors the form with grey47. The else branch disables it and
     * recolors it with grey6. Each branch sets the same nine labels, so a new label must be added
     * to both.
     */
    private fun updateInvoiceViews(isOpen: Boolean) {
        if (isOpen) {
            // After disableInvoiceTypes, no button is checked. Checking one here goes through the
            // radio group listener, which shows or hides the company block to match.
            enableInvoiceTypes()
            findViewById<EditText>(R.id.etContactPhone).isEnabled = true
            // This puts back the number that was saved when the switch was last turned off.
            findViewById<EditText>(R.id.etContactPhone).setText(contactPhone)
            findViewById<TextView>(R.id.tvInvoiceTypeName).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey47
                )
            )
            findViewById<TextView>(R.id.tvInvoiceTypeValue).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey47
                )
            )
            findViewById<TextView>(R.id.tvInvoiceTitle).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey47
                )
            )
            findViewById<TextView>(R.id.tvPersonal).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey47
                )
            )
            findViewById<TextView>(R.id.tvCompany).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey47
                )
            )
            findViewById<TextView>(R.id.tvContact).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey47
                )
            )
            findViewById<TextView>(R.id.tvInvoiceContentName).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey47
                )
            )
            findViewById<TextView>(R.id.tvInvoiceContentValue).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey47
                )
            )
            findViewById<TextView>(R.id.tvInvoiceTip).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey47
                )
            )
        } else {
            disableInvoiceTypes()
            // The company block is hidden here directly. Clearing the radio check leaves its
            // visibility unchanged, because the group listener only acts on the two button ids.
            findViewById<LinearLayout>(R.id.llCompanyInfo).visibility = View.GONE
            findViewById<EditText>(R.id.etContactPhone).isEnabled = false
            // The typed number must be saved before the field is cleared, or it would be lost. For
            // example, if the user types a number, switches off, then switches on, the same number
            // reappears.
            contactPhone = findViewById<EditText>(R.id.etContactPhone).text.toString()
            findViewById<EditText>(R.id.etContactPhone).setText("")
            findViewById<TextView>(R.id.tvInvoiceTypeName).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey6
                )
            )
            findViewById<TextView>(R.id.tvInvoiceTypeValue).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey6
                )
            )
            findViewById<TextView>(R.id.tvInvoiceTitle).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey6
                )
            )
            findViewById<TextView>(R.id.tvPersonal).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey6
                )
            )
            findViewById<TextView>(R.id.tvCompany).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey6
                )
            )
            findViewById<TextView>(R.id.tvContact).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey6
                )
            )
            findViewById<TextView>(R.id.tvInvoiceContentName).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey6
                )
            )
            findViewById<TextView>(R.id.tvInvoiceContentValue).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey6
                )
            )
            findViewById<TextView>(R.id.tvInvoiceTip).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey6
                )
            )
        }
    }

    private fun bindListeners() {
        findViewById<SwitchButton>(R.id.switchOpenInvoice).setOnCheckedChangeListener { compoundButton, b ->
            updateInvoiceViews(b)
        }
        // clearCheck in disableInvoiceTypes calls this listener with an id matching neither
        // button. Neither branch runs, so invoiceType keeps the last choice for enableInvoiceTypes
        // to restore.
        findViewById<RadioGroup>(R.id.rgInvoiceTitle).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rbPersonal) {
                invoiceType = 0
                findViewById<LinearLayout>(R.id.llCompanyInfo).visibility = View.GONE
            } else if (checkedId == R.id.rbCompany) {
                invoiceType = 1
                findViewById<LinearLayout>(R.id.llCompanyInfo).visibility = View.VISIBLE
            }
        }
        // When the name field loses focus, the trimmed title is looked up in invoiceInfos. The tax
        // number field is then overwritten with the match, or emptied when nothing matches, which
        // replaces anything typed there by hand.
        findViewById<EditText>(R.id.etCompanyName).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val title = (view as EditText).text.toString().trim()
                val taxNum = findTaxNumberByContent(title)
                findViewById<EditText>(R.id.etCompanyId).setText(taxNum ?: "")
            }
        }
    }

    /**
     * Nothing is posted and the dialog stays open if any check fails. Each validator has already
     * shown its own toast.
     */
    override fun onConfirmClicked() {
        if (validateInvoice()) {
            val invoice = collectInvoice()
            EventBus.getDefault().post(
                InvoiceParams(orderId, invoice)
            )
            dismiss()
        }
    }

    private fun collectInvoice(): InvoiceEntity {
        // This local refers to the same object as the property. The entity passed to the
        // constructor is changed in place and returned, not copied.
        val invoice = invoice
        // If the switch is on but no title is checked, the type stays unchanged. validateInvoice
        // rejects that case before this method runs.
        if (findViewById<SwitchButton>(R.id.switchOpenInvoice).isChecked) {
            if (findViewById<RadioButton>(R.id.rbPersonal).isChecked) {
                invoice.initInvoiceTypeById("person")
            } else if (findViewById<RadioButton>(R.id.rbCompany).isChecked) {
                invoice.initInvoiceTypeById("company")
            }
        } else {
            invoice.initInvoiceTypeById("no")
        }
        // Company name and tax number are stored trimmed for every invoice type, including
        // "person" and "no".
        invoice.invoiceCompanyName =
            findViewById<EditText>(R.id.etCompanyName).text.toString().trim()
        invoice.invoiceCompanyId =
            findViewById<EditText>(R.id.etCompanyId).text.toString().trim()
        // When the switch is off, this field was cleared by updateInvoiceViews, so an empty phone
        // is stored.
        invoice.invoicePhoneNumber =
            findViewById<EditText>(R.id.etContactPhone).text.toString().trim()
        return this.invoice
    }

    /**
     * 校验
     */
    private fun validateInvoice(): Boolean {
        // With the switch off, no field is checked and confirm always passes.
        if (findViewById<SwitchButton>(R.id.switchOpenInvoice).isChecked) {
            if (findViewById<RadioButton>(R.id.rbPersonal).isChecked
                || findViewById<RadioButton>(R.id.rbCompany).isChecked
            ) {
                // Company data is checked only for a company title. A personal title needs just
                // the phone.
                if (findViewById<RadioButton>(R.id.rbCompany).isChecked) {
                    if (!validateCompanyInfo()) {
                        return false
                    }
                }
                if (!validateContactPhone()) {
                    return false
                }
                return true
            } else {
                // The switch is on but no title is chosen, which happens after clearCheck if
                // nothing re-checks a button.
                toastResId(R.string.submit_order_invoice_title_tips)
                return false
            }
        }
        return true
    }

    private fun validateCompanyInfo(): Boolean {
        // isBlank means a name made only of spaces also fails. The name is checked before the tax
        // number, so only the first missing value gets a toast.
        if (findViewById<EditText>(R.id.etCompanyName).text.isBlank()) {
            toastResId(R.string.submit_order_invoice_company_name_tips)
            return false
        }
        if (findViewById<EditText>(R.id.etCompanyId).text.isBlank()) {
            toastResId(R.string.submit_order_invoice_company_num_tips)
            return false
        }
        return true
    }

    private fun validateContactPhone(): Boolean {
        // The raw, untrimmed text is checked here. collectInvoice stores the trimmed version.
        val contactPhone = findViewById<EditText>(R.id.etContactPhone).text.toString()
        if (contactPhone.isEmpty()) {
            toastResId(R.string.submit_order_invoice_contact_phone_tips)
            return false
        }
        // The format check is left entirely to ValidateUtil.isMobilePhone. The empty case is
        // handled above so it gets its own message.
        val topDialog = ValidateUtil.isMobilePhone(contactPhone)
        if (!topDialog) {
            toastResId(R.string.submit_order_invoice_contact_phone_error_tips)
            return false
        }
        return true
    }

    /**
     * 禁止选择发票抬头
     */
    private fun disableInvoiceTypes() {
        // Unchecking before disabling means a disabled title can never count as checked in
        // validateInvoice or collectInvoice.
        findViewById<RadioGroup>(R.id.rgInvoiceTitle).clearCheck()
        findViewById<RadioButton>(R.id.rbCompany).isEnabled = false
        findViewById<RadioButton>(R.id.rbPersonal).isEnabled = false
    }

    /**
     * 启用发票可选择项
     */
    private fun enableInvoiceTypes() {
        findViewById<RadioButton>(R.id.rbCompany).isEnabled = true
        findViewById<RadioButton>(R.id.rbPersonal).isEnabled = true
        // Any value other than 0 selects the company button.
        val resId = if (invoiceType == 0) {
            R.id.rbPersonal
        } else R.id.rbCompany
        (findViewById<RadioButton>(resId)).isChecked = true
    }

}
