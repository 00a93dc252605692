/*
 * Takes feedback text and a contact number from two fields, checks them, and passes them to
 * FeedbackPresenter when the forward action fires. onForward calls validateInput, which stores the
 * trimmed text in content and contact. It then hides the keyboard and calls presenter.submit. The
 * presenter calls back showToast on failure, or onSubmitSuccess, which shows a toast and closes
 * the screen.
 */
package com.qihoo.mall.feedback

import android.content.Context
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ValidateUtil
import com.qihoo.mall.common.CommonActivity
import com.qihoo.frame.presenter.BasePresenter

class FeedbackActivity : CommonActivity() {
    private val presenter = FeedbackPresenter(this)

    /**
     * Set only by validateInput, and read by submitFeedback only after validation passes, so
     * nothing may read them before the first validation.
     */
    private lateinit var content: String
    private lateinit var contact: String

    private fun hideKeyboard() {
        if (currentFocus != null) {
            val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * 检查输入是否可以提交
     *
     * @return 是否可提交；false-不能提交，会给出提示
     */
    private fun validateInput(): Boolean {
        content = findViewById<EditText>(R.id.edt_content).text.toString().trim()
        contact = findViewById<EditText>(R.id.edt_contact).text.toString().trim()
        // Content is checked first, so when both fields are empty only the content message shows.
        // A contact that is blank or fails ValidateUtil.isMobilePhone gets the contact message. 0
        // means both pass.
        val check = when {
            TextUtils.isEmpty(content) -> {
                R.string.feedback_toast_content_empty
            }
            TextUtils.isEmpty(contact) || !ValidateUtil.isMobilePhone(contact) -> {
                R.string.feedback_toast_contact_empty
            }
            else -> 0
        }
        if (check != 0) {
            toastResId(check)
        }
        return check == 0
    }

    override fun getLayoutResId(): Int = R.layout.feedback_activity

    fun initParams() {}

    private fun initToolbar() {
        setActionBarTitle("意见反馈")
        //设置返回按钮
        setActionBarIconRes(R.drawable.action_bar_back)
        setActionBarBackgroundColor(R.string.post)
    }

    override fun onPageReady() {
        super.onPageReady()
        finishLoadingData()
        initToolbar()
    }

    override fun initialize() {
    }

    override fun createPresenter(): BasePresenter<FeedbackActivity, FeedbackRepository> = presenter

    override fun onForward() {
        super.onForward()
        submitFeedback()
    }

    private fun submitFeedback() {
        if (!validateInput()) {
            return
        }
        // Runs only after validation passes; hideKeyboard does nothing when no view has focus.
        hideKeyboard()
        presenter.submit(content, contact)
    }

    fun showToast(message: String?) {
        message?.toastShort()
    }

    fun onSubmitSuccess() {
        toastResId(R.string.post_success)
        // Closes the screen only after a successful submit; failures leave it open with the input
        // kept.
        finish()
    }

}
