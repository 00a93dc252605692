/*
 * Drives the return-or-exchange application screen: it loads the order's options through
 * ApplyExchangePresenter, lets the user pick return or exchange, items, a reason, a description
 * and up to three photos, and submits an ExchangeCommit. Data arrives via showExchangeInfo, which
 * stores exchangeInfo and then sets the radio buttons, whose listener fills the reason list. On
 * submit, validateForm checks the inputs in order and fills exchangeCommit. A worker thread then
 * compresses the photos into the cache directory, and a Handler message dismisses the loading
 * dialog and sends the commit. orderId must be injected by ARouter before the exchange info is
 * requested.
 */
package com.qihoo.mall.exchange

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ImageCompressor
import com.qihoo.frame.utils.util.KeyboardUtil2
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.permission.PermissionConstants
import com.qihoo.mall.common.storage.CacheDirectories
import com.qihoo.mall.common.ui.dialog.CommonDialog
import com.qihoo.mall.common.ui.dialog2.LoadingDialog
import com.qihoo.mall.exchange.adapter.ExchangeReturnUploadAdapter
import com.qihoo.mall.exchange.adapter.ReturnProductAdapter
import com.qihoo.mall.exchange.entity.ExchangeCommit
import com.qihoo.mall.exchange.entity.ExchangeInfo
import com.qihoo.mall.exchange.entity.ItemInfo
import com.qihoo.mall.exchange.entity.Reason
import com.qihoo.mall.mnemosyne.MimeType
import com.qihoo.mall.mnemosyne.PictureSelector
import com.qihoo.mall.mnemosyne.entity.CaptureStrategy
import com.qihoo.mall.mnemosyne.engine.impl.DefaultImageEngine
import com.qihoo.mall.uikit.widget.ScrollContainerListView
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * 申请退换货
 */
class ApplyExchangeActivity : CommonActivity(), View.OnClickListener {

    private lateinit var productAdapter: ReturnProductAdapter       //商品列表适配器
    private lateinit var reasonAdapter: ArrayAdapter<Reason>        //退换货原因适配器
    private lateinit var uploadImageAdapter: ExchangeReturnUploadAdapter       //上传商品图片适配器

    /**
     * Stays null until showExchangeInfo receives data; while unset, the radio listener does
     * nothing and fillCommitData's non-null assertion throws.
     */
    private var exchangeInfo: ExchangeInfo? = null

    /**
     * createPresenter returns this same instance, so the framework and this screen share one
     * presenter.
     */
    private var presenter: ApplyExchangePresenter = ApplyExchangePresenter(this)
    /**
     * Built on the thread that constructs the activity, so the callback runs on that thread's
     * looper; this lets the worker in saveImagesAndCommit hand control back before the dialog is
     * touched, and returning true marks every message as handled.
     */
    private val handler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == DO_COMMIT) {
            LoadingDialog.dismissFor(this@ApplyExchangeActivity)
            submitCommit()
        }
        true
    })

    //订单编号
    @JvmField
    @Autowired(name = "order_id")
    var orderId: String? = ""

    //提交给服务器的数据类
    private var exchangeCommit: ExchangeCommit = ExchangeCommit()

    override fun getLayoutResId(): Int {
        return com.qihoo.mall.exchange.R.layout.exchange_apply_activity
    }

    override fun initialize() {
        loadExchangeInfo()
    }

    override fun createPresenter(): BasePresenter<ApplyExchangeActivity, ExchangeService> {
        return presenter
    }

    fun onRetry() {

    }

    override fun onPageReady() {
        super.onPageReady()
        // Injection has to come first because loadExchangeInfo below reads orderId, which keeps
        // its default until the injector copies the "order_id" extra.
        ARouter.getInstance().inject(this)
        initViews()
        bindClickListeners()
        loadExchangeInfo()
    }

    /**
     * 发送申请请求
     */
    private fun submitCommit() {
        // By now exchangeCommit holds the type from the radio listener, returnReason from the
        // reason dialog, the fields from fillCommitData and the compressed image paths from
        // copyUploadImages.
        presenter.commitExchange(exchangeCommit)
    }

    /**
     * 获取可申请的退换货信息
     */
    private fun loadExchangeInfo() {
        startLoadingData()
        // A null orderId, which the injector sets when the extra is missing, is sent as an empty
        // string.
        presenter.loadExchangeInfo(orderId ?: "")

    }

    /**
     * 显示退换货原因列表弹框
     */
    private fun showReasonDialog() {

        val dialogBuilder = CommonDialog.CommonDialogBuilder(this)
        // The entries come from reasonAdapter, which ReasonTypeChangeListener refills for the
        // checked type.
        dialogBuilder.setTitle(com.qihoo.mall.exchange.R.string.exchange_apply_reason_dialog_title)
                .setAdapter(reasonAdapter, DialogInterface.OnClickListener { _, which ->
                    val reason = reasonAdapter.getItem(which)
                    // The chosen reason's label replaces the prompt in tvReason, which is how
                    // validateForm later tells that a reason was picked, and its id goes into
                    // exchangeCommit.
                    val tvReason = findViewById<TextView>(R.id.tvReason)
                    tvReason.text = reason!!.v
                    exchangeCommit.returnReason = reason.id
                })
                .show()
    }

    /**
     * 申请存储卡权限
     */
    private fun requestStoragePermission() {

        // Camera and both storage permissions are requested together under code 1003; the picker
        // opens only from the granted callback, and a denial just shows a toast.
        requestPermission(1003, arrayOf(
                PermissionConstants.getCameraPermission(),
                PermissionConstants.getReadExternalStoragePermission(),
                PermissionConstants.getWriteExternalStoragePermission()), object : PermissionCallback {

            override fun onPermissionDenied(requestCode: Int, permanentlyDenied: Boolean, permissions: Array<String>) {
                showToast("您拒绝了文件读取权限，无法读取相册图片，请在设置->应用管理->示例应用->权限中允许相关权限")
            }

            override fun onPermissionGranted(requestCode: Int, permissions: Array<String>) {
                // 6.0以下或有权限
                openImagePicker()

            }
        })

    }

    /**
     * 打开图片选择器，选取照片显示小图
     */
    private fun openImagePicker() {

        // Counts the slots left under the cap of three; for example, with one image already shown,
        // the picker allows two more. Results come back through onActivityResult under
        // REQUEST_CODE_IMAGE_PICKER.
        val availablePhoto = MAX_UPLOAD_IMAGE_COUNT - uploadImageAdapter.itemCount

        PictureSelector.create(this)
                .mimeTypes(MimeType.ofImage())// 展示资源的类型，全部，图片，视频三种，默认为全部
                .capture(true)               // 是否在图库中是否显示拍照图片
                .maxSelectable(availablePhoto)      // 指定用户能选择的最大照片数
                .countable(true)             // 是否提供照片和视频被选中后在其上的显示数字
                .selectedItems(null)         // 当前已选择的照片地址集合，为了用于区分未选, 已选, 不可选三种状态
                .captureStrategy(CaptureStrategy(true, "com.qihoo.mall.provider", null)) //拍照设置参数，需要传递本应用的 authority
                .imageEngine(DefaultImageEngine())
                .forResult(REQUEST_CODE_IMAGE_PICKER)                 // 请求码


    }

    /**
     * 用户点击提交按钮，后台线程压缩图片
     */
    private fun saveImagesAndCommit() {
        // Validation also fills exchangeCommit, so nothing is compressed or sent while a field is
        // missing.
        if (!validateForm()) {
            return
        }
        LoadingDialog.showFor(this)
        // Compression runs off the main thread; when it finishes, a DO_COMMIT message hands
        // control back to the handler, which dismisses the loading dialog and submits.
        Thread(Runnable {
            copyUploadImages()
            handler.obtainMessage(DO_COMMIT).sendToTarget()
        }).start()

    }

    /**
     * 在后台线程把所有图片压缩好
     */
    private fun copyUploadImages() {
        // The current paths are copied out and the list is cleared so the loop below can refill
        // the same list with compressed copies; for example, two picked photos become two
        // cache-file paths in the same order.
        val imagePaths = ArrayList<String>()
        if (exchangeCommit.uploadImagePath != null && exchangeCommit.uploadImagePath!!.size > 0) {
            for (path in exchangeCommit.uploadImagePath!!) {
                imagePaths.add(path)
            }
            exchangeCommit.uploadImagePath?.clear()
        }

        // When uploadImagePath is null or empty, nothing is copied and the commit is sent with no
        // images.
        for (path in imagePaths) {

            /**
             * 拷贝一份至缓存目录
             */
            val compressImageDir = CacheDirectories.getCompressImageDir()
            val copyFile = File(compressImageDir, "" + System.currentTimeMillis())

            ImageCompressor.compressImage(path, copyFile.path)
            exchangeCommit.uploadImagePath!!.add(copyFile.path)

        }

    }

    /**
     * 检测是否已经填写完毕
     */
    private fun validateForm(): Boolean {
        // Checks run in a fixed order (type, at least one item, nonzero counts for checked items,
        // reason, description) and stop at the first failure, toasting its message.
        var returnToast = 0

        var isProductValid = false

        val rbReturn = findViewById<RadioButton>(R.id.rbReturn)
        val rbChange = findViewById<RadioButton>(R.id.rbChange)

        if (!rbReturn.isChecked && !rbChange.isChecked) {

            //没有选择退货或换货
            returnToast = com.qihoo.mall.exchange.R.string.exchange_apply_toast_type_empty
            toastResId(returnToast)
            return false
        }

        //没有选择商品
        val productCount = productAdapter.count
        for (i in 0 until productCount) {
            val itemInfo = productAdapter.getItem(i) as ItemInfo
            if (itemInfo.isChecked) {
                isProductValid = true
                break
            }
        }

        if (!isProductValid) {
            returnToast = com.qihoo.mall.exchange.R.string.exchange_apply_toast_product_not_select
            toastResId(returnToast)
            return false
        } else {

            //没有填写数量
            var isZeroCount = false
            // Only checked items are tested, so an unchecked item with a zero count does not block
            // the submit.
            for (i in 0 until productCount) {
                val productInfo = productAdapter.getItem(i) as ItemInfo
                if (productInfo.isChecked && productInfo.currentNum == 0) {
                    isZeroCount = true
                    break
                }
            }

            if (isZeroCount) {

                toastResId(com.qihoo.mall.exchange.R.string.exchange_apply_toast_product_zero_select)
                return false
            }
        }

        //没有选择退换货原因
        val tvReason = findViewById<TextView>(R.id.tvReason)
        // A reason counts as unset while tvReason still shows the prompt text, which
        // ReasonTypeChangeListener restores on every type switch.
        if (tvReason.text.toString().trim { it <= ' ' } == getString(com.qihoo.mall.exchange.R.string.exchange_apply_reason_prompt)) {
            returnToast = com.qihoo.mall.exchange.R.string.exchange_apply_toast_reason_not_select
            toastResId(returnToast)
            return false
        }

        //没有填写描述
        var describe = ""
        val etDescribe = findViewById<EditText>(R.id.etDescribe)
        // Trimming removes only characters at or below the space code, so a description made of
        // whitespace and control characters counts as empty.
        describe = etDescribe.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(describe)) {
            returnToast = com.qihoo.mall.exchange.R.string.exchange_apply_toast_describe_empty
            toastResId(returnToast)
            return false
        }

        //验证都已经通过了
        fillCommitData(describe)
        return true
    }

    /**
     * 初始化每种商品的数量为最少1
     * @param productList
     */
    private fun initItemCounts(productList: List<ItemInfo>) {

        // Every item starts at 1, so a freshly loaded item already passes the zero-count check in
        // validateForm.
        for (itemInfo in productList) {
            itemInfo.currentNum = 1
        }

    }

    /**
     * 更新上传图片列表
     * @param uploadImagePaths
     */
    private fun showUploadImages(uploadImagePaths: List<String>) {

        // The picked images join those already shown; the picker offers only the slots left.
        uploadImageAdapter.addImages(uploadImagePaths, true)

        //图片已满，取消"+"号
        val imageAdd = findViewById<ImageView>(R.id.ivUploadImageAdd)
        // The add button is hidden exactly at three images; for example, two shown plus one picked
        // reaches the cap and hides it.
        imageAdd.visibility = if (uploadImageAdapter.itemCount == MAX_UPLOAD_IMAGE_COUNT) View.GONE else View.VISIBLE

    }

    /**
     * 填充所有提交给服务器所需数据
     * @param describe
     */
    private fun fillCommitData(describe: String) {
        exchangeCommit.orderId = exchangeInfo!!.orderId

        //itemInfo
        val param = JSONObject()
        val productCount = productAdapter.count
        for (i in 0 until productCount) {
            val itemInfo = productAdapter.getItem(i) as ItemInfo
            if (itemInfo.isChecked) {
                try {
                    // Each checked item becomes a key of itemId mapped to its count as text; for
                    // example, two of item "A" and one of "B" give {"A":"2","B":"1"}. Unchecked
                    // items are left out.
                    param.put(itemInfo.itemId, itemInfo.currentNum.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
        exchangeCommit.itemInfo = param.toString()

        exchangeCommit.returnDesc = describe
        // These are the adapter's original picked paths; copyUploadImages later swaps them for
        // compressed copies.
        exchangeCommit.uploadImagePath = uploadImageAdapter.getUploadImagePaths()

    }

    private fun initViews() {

        //设置标题
        setActionBarTitle("申请退换货")
        setActionBarIconRes(com.qihoo.mall.exchange.R.drawable.action_bar_back)

        //初始化ListView
        productAdapter = ReturnProductAdapter(this)
        val productList = findViewById<ScrollContainerListView>(R.id.slvProduct)
        productList.adapter = productAdapter

        //初始化退换货原因Adapter
        reasonAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)

        //初始化上传图片Adapter
        val uploadImageList = findViewById<RecyclerView>(R.id.rvUploadImage)

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        uploadImageList.layoutManager = linearLayoutManager

        uploadImageAdapter = ExchangeReturnUploadAdapter(this)
        findViewById<RecyclerView>(R.id.rvUploadImage).adapter = uploadImageAdapter

        // Whenever the adapter reports a full change, the add button is shown or hidden against
        // the cap, the same rule that showUploadImages applies after a pick.
        uploadImageAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                //图片已满，取消"+"号
                findViewById<View>(R.id.ivUploadImageAdd).visibility = if (uploadImageAdapter.itemCount == MAX_UPLOAD_IMAGE_COUNT) View.GONE else View.VISIBLE
            }
        })

        //退换货选择控件
        val radioGroup = findViewById<RadioGroup>(R.id.rgType)
        radioGroup.setOnCheckedChangeListener(ReasonTypeChangeListener())

    }

    private fun bindClickListeners() {
        val reasonLayout = findViewById<RelativeLayout>(R.id.rlReason)
        reasonLayout.setSingleClickListener(this)
        findViewById<ImageView>(R.id.ivUploadImageAdd).setSingleClickListener(this)
        findViewById<Button>(R.id.btnCommit).setSingleClickListener(this)
    }

    /**
     * 选择勾选退换货显示对应列表
     */
    private inner class ReasonTypeChangeListener : RadioGroup.OnCheckedChangeListener {

        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            // Does nothing until showExchangeInfo has stored the data, which is why that method
            // assigns exchangeInfo before setting the radio buttons.
            val exchangeInfo = this@ApplyExchangeActivity.exchangeInfo ?: return

            // Switching the type empties the reason list and resets tvReason to the prompt, so a
            // reason picked for the other type has to be chosen again before validateForm passes.
            reasonAdapter.clear()
            this@ApplyExchangeActivity.findViewById<TextView>(R.id.tvReason).setText(com.qihoo.mall.exchange.R.string.exchange_apply_reason_prompt)
            when (checkedId) {
                R.id.rbReturn -> {
                    // In the submitted data, type 1 means return and type 2 means exchange.
                    exchangeCommit.type = 1
                    reasonAdapter.addAll(exchangeInfo.getReturnReason())
                }
                R.id.rbChange -> {
                    exchangeCommit.type = 2
                    reasonAdapter.addAll(exchangeInfo.getChangeReason())
                }
            }

        }
    }

    /**
     * 向服务器提交退换货信息成功后，关闭当前页面，显示申请结果页面
     */
    public fun refreshActionBar() {

        // The string event goes to the default EventBus so its subscribers can refresh the order
        // list before this screen finishes.
        toastResId(R.string.post_success)
        EventBus.getDefault().post(EVENT_UPDATE_ORDER_LIST)
        ARouter.getInstance().build("/exchange/applyResult").navigation(this)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or empty results are ignored, and only the picker's request code is handled.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (data == null) {
            return
        }

        when (requestCode) {
            REQUEST_CODE_IMAGE_PICKER -> {

                val pathList = PictureSelector.obtainPaths(data)
                showUploadImages(pathList)

            }
        }
    }


    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.rlReason) {
            showReasonDialog()
        } else if (id == R.id.ivUploadImageAdd) {
            requestStoragePermission()
        } else if (id == R.id.btnCommit) {
            saveImagesAndCommit()
        }
    }

    /**
     * 显示可申请的退换货商品信息等
     * @param exchangeInfo
     */
    fun showExchangeInfo(exchangeInfo: ExchangeInfo?) {
        // A null result shows the network error state through setLoadingState(1) and leaves the
        // form empty.
        if (exchangeInfo == null) {
            setLoadingState(1)
            return
        }

        setLoadingState(0)
        this.exchangeInfo = exchangeInfo

        val isReturn = exchangeInfo.canReturn == 1
        val isChange = exchangeInfo.canChange == 1

        findViewById<RadioButton>(R.id.rbReturn).visibility = if (isReturn) View.VISIBLE else View.GONE
        findViewById<RadioButton>(R.id.rbChange).visibility = if (isChange) View.VISIBLE else View.GONE

        // Setting the checks after exchangeInfo is stored lets ReasonTypeChangeListener fill the
        // reasons; when both types are allowed, rbReturn is checked last and so becomes the
        // group's selection.
        findViewById<RadioButton>(R.id.rbChange).isChecked = isChange
        findViewById<RadioButton>(R.id.rbReturn).isChecked = isReturn

        initItemCounts(exchangeInfo.itemInfoList)
        productAdapter.addItems(exchangeInfo.itemInfoList)

        val couponInfo = exchangeInfo.couponInfo
        if (couponInfo != null) {
            findViewById<View>(R.id.areaCouponInfo).visibility = View.VISIBLE
            val couponText = findViewById<LinearLayout>(R.id.areaCouponInfo).findViewById<View>(R.id.textCoupon) as TextView
            // The coupon row shows the reduce value in its text; for example, a reduce of 10 reads
            // 已使用10.
            couponText.text = String.format("已使用%s", couponInfo.reduce)
        } else {
            findViewById<View>(R.id.areaCouponInfo).visibility = View.GONE
        }

    }

    fun showToast(tip: String) {
        toastShort(tip)
    }

    /**
     * 切换页面加载状态：0 加载完成，1 加载失败
     */
    fun setLoadingState(state: Int) {
        // Only 0 and 1 have an effect; any other state leaves the page as it is.
        if (state != 0) {
            if (state == 1) {
                showNetworkError()
            }
        } else {
            finishLoadingData()
        }
    }

    override fun onBack() {
        super.onBack()
        // Hides the soft keyboard, for example one opened for the description, after the base back
        // handling.
        KeyboardUtil2.hideSoftInput(this)
    }

    companion object {

        private const val REQUEST_CODE_IMAGE_PICKER = 1001
        /**
         * The worker thread sends this message code to the handler once image compression is done.
         */
        private const val DO_COMMIT = 1000

        private const val EVENT_UPDATE_ORDER_LIST = "event_update_order_list"//订单列表页面更新

        /**
         * The picker's remaining-slot count and both places that hide the add button use this cap.
         */
        private const val MAX_UPLOAD_IMAGE_COUNT = 3 //最大可选择的图片数量
    }

}
