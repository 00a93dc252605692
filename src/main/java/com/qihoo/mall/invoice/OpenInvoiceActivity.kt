/*
 * Lets the user choose no invoice or an electronic one titled to a person or a company, enter
 * company and contact details, and return the result. In onPageReady, ARouter injection supplies
 * the invoice, history, order id, token, action and extraId before the views are wired and filled
 * from invoiceEntity. On save, onForward validates the input and writes the choices into that same
 * invoiceEntity. It then either posts the entity with extraId on EventBus and closes, or hands it
 * to the presenter for upload. refreshActionBar posts and closes the same way.
 */
package com.qihoo.mall.invoice

import android.text.Selection
import android.view.View
import android.widget.CheckedTextView
import android.widget.Checkable
import android.widget.EditText
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.ValidateUtil
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.InvoiceParams
import com.qihoo.mall.data.bill.InvoiceEntity
import com.qihoo.mall.data.bill.InvoiceInfo
import kotlinx.android.synthetic.main.invoice_open_activity.*
import org.greenrobot.eventbus.EventBus

class OpenInvoiceActivity : CommonActivity() {

    /**
     * Built at construction and returned from createPresenter, so the base class and onForward use
     * one instance.
     */
    private var presenter: OpenInvoicePresenter = OpenInvoicePresenter(this)

    //行为：1 直接回传，2 提交到服务端
    @JvmField
    var action: Int = 1

    //发票数据
    @JvmField
    var invoiceEntity: InvoiceEntity? = null

    //开票历史
    @JvmField
    var invoiceHistory: ArrayList<InvoiceInfo>? = null

    //订单编号
    @JvmField
    var orderId: String? = null

    //token
    @JvmField
    var token: String? = null

    //随结果事件回传的编号
    @JvmField
    var extraId: Long = 0

    /**
     * Changes the injected entity in place and returns that same object. No invoice is tested
     * first, so it wins even if company is still checked from earlier. Company and contact text is
     * copied for every type.
     */
    private fun collectInvoiceData(): InvoiceEntity {
        val invoice = invoiceEntity!!

        when {
            btnNoReceipt.isChecked -> {
                invoice.initInvoiceTypeById("no")
            }
            btnReceiptPersonal.isChecked -> {
                invoice.initInvoiceTypeById("person")
            }
            btnReceiptCompany.isChecked -> {
                invoice.initInvoiceTypeById("company")
            }
        }

        //公司专票信息
        invoice.invoiceCompanyName = edtCompanyName.text.toString().trim()
        invoice.invoiceCompanyId = edtCompanyId.text.toString().trim()

        //联系方式
        invoice.invoicePhoneNumber = edtContactPhone.text.toString().trim()
        invoice.invoiceEmail = edtContactEmail.text.toString().trim()

        return invoice
    }

    /**
     * Checks stop at the first failure, each with its own toast. No invoice skips everything, a
     * company title needs a name and tax number, and any invoice needs valid contact data.
     */
    private fun isInputValid(): Boolean {
        if (btnNoReceipt.isChecked) {
            return true
        }

        if (btnReceiptCompany.isChecked) {
            if (!checkCompanyInfo()) {
                return false
            }
        }

        if (!checkContactInfo()) {
            return false
        }

        return true
    }

    private fun checkCompanyInfo(): Boolean {
        val name = edtCompanyName.text
        // isBlank treats whitespace-only input as missing, in line with the trimming done when
        // collecting.
        if (name.isBlank()) {
            toastResId(R.string.invoice_company_name_tips)
            return false
        }
        val number = edtCompanyId.text
        if (number.isBlank()) {
            toastResId(R.string.invoice_company_num_tips)
            return false
        }
        return true
    }

    private fun checkContactInfo(): Boolean {
        val phone = edtContactPhone.text.toString()
        // The phone is required and must pass isMobilePhone; the email is optional but is checked
        // with isEmail once anything is typed.
        if (phone.isEmpty()) {
            toastResId(R.string.invoice_contact_phone_tips)
            return false
        }
        if (!ValidateUtil.isMobilePhone(phone)) {
            toastResId(R.string.invoice_contact_phone_error_tips)
            return false
        }
        val email = edtContactEmail.text.toString()
        if (email.isNotEmpty() && !ValidateUtil.isEmail(email)) {
            toastResId(R.string.invoice_contact_email_error_tips)
            return false
        }
        return true
    }

    private fun setEditText(editText: EditText, text: String) {
        editText.setText(text)
        // Moves the cursor to the end of the newly set text.
        Selection.setSelection(editText.text, text.length)
    }

    /**
     * Returns the tax number of the first history entry whose content exactly equals the given
     * company name. It returns null for an empty name, a missing or empty history, or no match.
     */
    private fun findTaxNumber(content: String?): String? {
        if (content.isNullOrEmpty()) {
            return null
        }

        val history = invoiceHistory
        if (history == null || history.isEmpty()) {
            return null
        }

        var taxNumber: String? = null
        history.forEach {
            if (content == it.content) {
                taxNumber = it.taxNumber
                // forEach is inline, so this returns from findTaxNumber at the first match; for
                // example, two entries named alike yield the earlier entry's tax number.
                return taxNumber
            }
        }

        return null
    }

    private fun initViews() {
        setActionBarTitle("发票");
        setActionBarIconRes(R.drawable.action_bar_back);
        setActionBarSubtitle("保存");

        // The 800 ms repeat guard exempts Checkable views, and CheckedTextView implements
        // Checkable, so these buttons never drop a click; the click time is still recorded.
        btnNoReceipt.setOnClickListener {
            //800ms 内的重复点击忽略，可勾选控件除外
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(it) <= 800L && it !is Checkable) {
                return@setOnClickListener
            }
            ClickUtil.setLastClickTime(it, currentTimeMillis)

            it as CheckedTextView

            // None and electronic toggle as a pair, and choosing none hides both the invoice group
            // and the company group.
            btnReceiptElectronic.isChecked = false
            btnNoReceipt.isChecked = true

            groupReceipt.visibility = View.GONE
            groupCompany.visibility = View.GONE
        }
        btnReceiptElectronic.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(it) <= 800L && it !is Checkable) {
                return@setOnClickListener
            }
            ClickUtil.setLastClickTime(it, currentTimeMillis)

            it as CheckedTextView

            btnReceiptElectronic.isChecked = true
            btnNoReceipt.isChecked = false

            // Company fields come back only if company is still the checked title. For example,
            // company, then none, then electronic shows them again.
            groupReceipt.visibility = View.VISIBLE
            groupCompany.visibility =
                if (btnReceiptCompany.isChecked) View.VISIBLE else View.GONE
        }
        btnReceiptPersonal.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(it) <= 800L && it !is Checkable) {
                return@setOnClickListener
            }
            ClickUtil.setLastClickTime(it, currentTimeMillis)

            it as CheckedTextView

            // Personal and company toggle as a pair, independently of the none/electronic pair.
            btnReceiptPersonal.isChecked = true
            btnReceiptCompany.isChecked = false

            groupCompany.visibility = View.GONE
        }

        btnReceiptCompany.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(it) <= 800L && it !is Checkable) {
                return@setOnClickListener
            }
            ClickUtil.setLastClickTime(it, currentTimeMillis)

            it as CheckedTextView

            btnReceiptPersonal.isChecked = false
            btnReceiptCompany.isChecked = true

            groupCompany.visibility = View.VISIBLE
        }

        // When the company name loses focus while company fields are shown, the tax number is
        // replaced with the one found for the trimmed name, or cleared if none matches,
        // overwriting typed input.
        edtCompanyName.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (groupCompany.visibility != View.VISIBLE) {
                return@OnFocusChangeListener
            }
            if (hasFocus) {
                return@OnFocusChangeListener
            }
            setEditText(edtCompanyId, findTaxNumber((v as EditText).text.toString().trim()) ?: "")
        }
    }

    /**
     * An invoiceTypeId other than no, person or company leaves the buttons and groups as the
     * layout defines them. The text fields are filled in every case, with null values shown as
     * empty.
     */
    private fun restoreInvoiceState() {
        val invoice = invoiceEntity!!
        when (invoice.invoiceTypeId) {
            "no" -> {
                btnReceiptElectronic.isChecked = false
                btnNoReceipt.isChecked = true

                groupReceipt.visibility = View.GONE
                groupCompany.visibility = View.GONE
            }
            "person" -> {
                btnReceiptPersonal.isChecked = true
                btnReceiptCompany.isChecked = false

                groupReceipt.visibility = View.VISIBLE
                groupCompany.visibility = View.GONE
            }
            "company" -> {
                btnReceiptPersonal.isChecked = false
                btnReceiptCompany.isChecked = true

                groupReceipt.visibility = View.VISIBLE
                groupCompany.visibility = View.VISIBLE
            }
        }

        setEditText(edtCompanyName, invoiceEntity!!.invoiceCompanyName ?: "")
        setEditText(edtCompanyId, invoiceEntity!!.invoiceCompanyId ?: "")

        setEditText(edtContactPhone, invoiceEntity!!.invoicePhoneNumber ?: "")
        setEditText(edtContactEmail, invoiceEntity!!.invoiceEmail ?: "")
    }

    fun showToast(message: String) {
        message.toastShort()
    }

    /**
     * Shows a fixed success toast, posts the current invoiceEntity with extraId on the default
     * EventBus and closes the page, matching what action 1 sends.
     */
    fun refreshActionBar() {
        "修改成功".toastShort()

        EventBus.getDefault().post(InvoiceParams(extraId, invoiceEntity!!))

        finish()
    }

    fun onPrepare() {
    }

    override fun createPresenter(): BasePresenter<OpenInvoiceActivity, InvoiceSubmitter> {
        return presenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.invoice_open_activity
    }

    /**
     * Injection must come before initViews and restoreInvoiceState, because restoring dereferences
     * invoiceEntity and the focus listener reads invoiceHistory.
     */
    override fun onPageReady() {
        super.onPageReady()

        ARouter.getInstance().inject(this)

        finishLoadingData()

        initViews()
        restoreInvoiceState()
    }

    override fun initialize() {
    }

    /**
     * Invalid input stops here. Action 1 returns the result locally and action 2 uploads it, and
     * any other action value does nothing after collecting.
     */
    override fun onForward() {
        super.onForward()

        if (!isInputValid()) {
            return
        }

        val invoice = collectInvoiceData()

        when (action) {
            1 -> {
                EventBus.getDefault().post(InvoiceParams(extraId, invoice))
                finish()
            }
            2 -> {
                // invoiceEntity is the same object collectInvoiceData returned. A missing token or
                // order id is sent as an empty string.
                presenter.submitInvoice(token ?: "", orderId ?: "", invoiceEntity!!)
            }
        }
    }
}
