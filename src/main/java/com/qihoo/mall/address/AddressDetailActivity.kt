/*
 * Shows a form for creating, editing or deleting a delivery address, or for choosing the delivery
 * address of an order. ARouter fills the launch fields, and initEditItem copies the launch item's
 * region data into editedItem. Once storage permission is granted, fillViews shows the old values
 * and a region database version request starts. The region picker and the form write into
 * editedItem, and collectInput validates the form before each presenter call. addressType decides
 * the title, the delete action, whether the default row is shown and which save path runs. The
 * public finish methods end the screen with a toast, a result code or an EventBus event.
 */
package com.qihoo.mall.address

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.KeyboardUtil2
import com.qihoo.frame.utils.util.ValidateUtil
import com.qihoo.mall.address.selector.AddressSelector
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.address.AddressDbUpdater
import com.qihoo.mall.common.event.AddressItemParams
import com.qihoo.mall.common.event.IndexEvent
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.permission.PermissionConstants
import com.qihoo.mall.common.storage.dao.LocationDao
import com.qihoo.mall.common.ui.dialog.CommonAlertDialog
import com.qihoo.mall.data.address.AddressItem
import kotlinx.android.synthetic.main.address_detail_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 编辑、删除、新增收货地址
 */

class AddressDetailActivity : CommonActivity(), View.OnClickListener {

    /**
     * Sent back unchanged inside the AddressItemParams event, and stays 0 when the launch intent
     * lacks it.
     */
    @JvmField
    var extraAddressId: Long = 0 //外部传入id

    @JvmField
    var addressItem: AddressItem? = null //待改变的地址对象

    /**
     * Sets the title (0 gives the new-address title, any other value the edit title) and the
     * delete subtitle (only for 1). The value 3 hides the default row. Each value picks a branch
     * in onSave, and -1 matches no branch, so Save does nothing.
     */
    @JvmField
    var addressType: Int = -1 //类型：0新建，1、2编辑，3订单收货地址

    /**
     * Sent to the presenter as a string for edit and delete. With type 0, a value of -1 makes the
     * new address the default one.
     */
    @JvmField
    var addressId: Int = -1 //当前操作的id

    @JvmField
    var orderId: String? = "" //订单id

    private var presenter = AddressDetailPresenter(this)

    /**
     * Working copy filled from the form and the picker and sent to the presenter. addressItem is
     * only read, so it stays the baseline that hasChanges compares against.
     */
    private var editedItem = AddressItem() //待编辑的地址对象

    override fun createPresenter(): AddressDetailPresenter = presenter

    override fun getLayoutResId(): Int = R.layout.address_detail_activity

    /**
     * inject must run before initViews and initEditItem, because both read addressType, addressId
     * and addressItem. The views are filled only after storage permission is granted, since
     * fillViews reads the local region table.
     */
    override fun onPageReady() {
        super.onPageReady()
        EventBus.getDefault().register(this)
        ARouter.getInstance().inject(this)
        initViews()
        initEditItem()
        askPermissions(
            arrayOf(
                PermissionConstants.getReadExternalStoragePermission(),
                PermissionConstants.getWriteExternalStoragePermission()
            ), 101
        )
    }

    /**
     * Pairs with the register call in onPageReady, so IndexEvent delivery stops.
     */
    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    override fun initialize() {
    }

    fun onInitData() {
    }

    private fun initViews() {
        setActionBarTitle(
            when (addressType) {
                0 -> "新建收货地址"
                else -> "编辑地址"
            }
        )
        setActionBarIconRes(R.drawable.action_bar_back)
        setActionBarSubtitle(
            when (addressType) {
                1 -> "删除"
                else -> null
            }
        )
        // Order-address mode (3) offers no default option, yet collectInput still copies the
        // hidden checkbox state.
        llDefault.visibility =
            if (addressType == 3) {
                View.GONE
            } else {
                View.VISIBLE
            }
        ClickUtil.setSingleClickListener(llSave, this)
        ClickUtil.setSingleClickListener(tvSelect, this)
        ClickUtil.setSingleClickListener(ivSelect, this)
        // Clears the name, ignoring taps within 800 ms of the last accepted tap. For example, a
        // tap accepted at 1000 ms and another at 1500 ms clear the field only once, because 500 is
        // not greater than 800.
        deleteName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val lastClick = System.currentTimeMillis()
                if (lastClick - ClickUtil.getLastClickTime(deleteName) > 800 || deleteName is Checkable) {
                    ClickUtil.setLastClickTime(deleteName, lastClick)
                    editName.setText("")
                }
            }
        })
        editName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Trimming with it <= ' ' also removes control characters, so a field holding only
                // blanks hides the clear button.
                deleteName.visibility = if (editName.text.toString().trim { it <= ' ' }.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Same 800 ms throttle as the name clear button, here clearing the street field.
        deleteAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val lastClick = System.currentTimeMillis()
                if (lastClick - ClickUtil.getLastClickTime(deleteAddress) > 800 || deleteAddress is Checkable) {
                    ClickUtil.setLastClickTime(deleteAddress, lastClick)
                    editAddress.setText("")
                }
            }
        })
        editAddress.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                deleteAddress.visibility =
                    if (editAddress.text.toString().trim { it <= ' ' }.isEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * For a new address (type 0), default is true only when addressId is -1, and defaultCache
     * keeps addressId. A launch item then overwrites the region codes, names, type and both
     * default flags. Name, phone and street are not copied here, because collectInput reads them
     * from the form.
     */
    private fun initEditItem() {
        //已有地址的地区信息带入待提交的地址对象
        if (addressType == 0) {
            editedItem.default = addressId == -1
            editedItem.defaultCache = addressId
        }
        addressItem?.let {
            editedItem.province = it.province
            editedItem.city = it.city
            editedItem.county = it.county
            editedItem.provinceName = it.provinceName
            editedItem.cityName = it.cityName
            editedItem.countyName = it.countyName
            editedItem.type = it.type
            editedItem.default = it.default
            editedItem.defaultCache = it.defaultCache
        }
    }

    /**
     * Builds the region line from codes looked up in the local region table (type 0) or from
     * stored names (type 1); other types leave it empty. Codes that are not found are skipped
     * silently. A found entry with an empty name shows a toast and still adds a blank.
     */
    private fun fillViews() {
        if (addressItem != null) {
            val item = addressItem!!
            val selectBuilder = StringBuilder()
            if (item.type == 0) {
                LocationDao.instance.findProvinceByCode(item.province)?.let {
                    toastIfIncompatible(it)
                    selectBuilder.append(it.name).append(" ")
                }
                LocationDao.instance.findCityByCode(item.city)?.let {
                    toastIfIncompatible(it)
                    selectBuilder.append(it.name).append(" ")
                }
                LocationDao.instance.findDistrictByCode(item.county)?.let {
                    toastIfIncompatible(it)
                    selectBuilder.append(it.name)
                }
            } else if (item.type == 1) {
                // Leaves a trailing space, which collectInput and hasChanges remove by trimming.
                selectBuilder.append(item.provinceName).append(" ")
                selectBuilder.append(item.cityName).append(" ")
                selectBuilder.append(item.countyName).append(" ")
            }
            editName.setText(item.userName)
            // Places the cursor after the prefilled name.
            editName.setSelection(item.userName.length)
            tvSelect.text = selectBuilder.toString()
            editAddress.setText(item.address)
            editPhoneNum.setText(item.mobile)
            setToDefault.isChecked = item.default
        } else {
            editName.setText("")
            tvSelect.text = ""
            editAddress.setText("")
            editPhoneNum.setText("")
            // With no launch item, only a new address presets the default checkbox, and it is
            // checked when addressId is -1.
            if (addressType == 0) {
                setToDefault.isChecked = addressId == -1
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llSave -> {
                onSave()
            }
            R.id.tvSelect -> {
                showSelectDialog()
            }
            R.id.ivSelect -> {
                showSelectDialog()
            }
        }
    }

    private fun onSave() {
        when (addressType) {
            0 -> {
                addAddress()
            }
            1 -> {
                updateAddress()
            }
            2 -> {
                updateAddress()
            }
            3 -> {
                submitOrderAddress()
            }
        }
    }

    private fun addAddress() {
        if (collectInput()) presenter.addAddress(editedItem)
    }

    private fun updateAddress() {
        if (collectInput()) {
            presenter.editAddress(addressId.toString(), editedItem)
        }
    }

    private fun deleteAddressItem() {
        if (collectInput()) presenter.deleteAddress(addressId.toString())
    }

    private fun submitOrderAddress() {
        // A null order id is sent as an empty string.
        if (collectInput()) presenter.selectAddressForOrder(orderId ?: "", editedItem)
    }

    /**
     * Checks the name, region, street, phone presence and phone format in that order, and stops at
     * the first failure with a single toast. Values are written into editedItem only on success.
     * detail joins region and street with a space: region "P C D" and street "No. 5" give "P C D
     * No. 5".
     */
    private fun collectInput(): Boolean {
        val name = editName.text.toString().trim { it <= ' ' }
        val area = tvSelect.text.toString().trim { it <= ' ' }
        val addressStr = editAddress.text.toString().trim { it <= ' ' }
        val phoneNum = editPhoneNum.text.toString().trim { it <= ' ' }
        return if (name.isEmpty()) {
            toastResId(R.string.address_detail_toast_name_empty)
            false
        } else if (area.isEmpty()) {
            toastResId(R.string.address_detail_toast_address_empty)
            false
        } else if (addressStr.isEmpty()) {
            toastResId(R.string.address_detail_toast_address_detail_empty)
            false
        } else if (phoneNum.isEmpty()) {
            toastResId(R.string.address_detail_toast_phone_empty)
            false
        } else if (!ValidateUtil.isMobilePhone(phoneNum)) {
            toastResId(R.string.address_detail_toast_phone_illegal)
            false
        } else {
            // An order address may carry only names, so any code of 0 or less is looked up by name
            // and falls back to 0 when nothing matches.
            if (addressType == 3) {
                if (editedItem.province <= 0) {
                    editedItem.province = LocationDao.instance.findProvinceByName(editedItem.provinceName)?.code ?: 0
                }
                if (editedItem.city <= 0) {
                    editedItem.city = LocationDao.instance.findCityByName(editedItem.cityName)?.code ?: 0
                }
                if (editedItem.county <= 0) {
                    editedItem.county = LocationDao.instance.findDistrictByName(editedItem.countyName)?.code ?: 0
                }
            }
            editedItem.userName = name
            editedItem.address = addressStr
            editedItem.detail = "$area $addressStr"
            editedItem.mobile = phoneNum
            editedItem.default = setToDefault.isChecked
            true
        }
    }

    /**
     * Hides the keyboard first, then leaves at once, or asks for confirmation when the form
     * differs from its starting state.
     */
    override fun onBack() {
        KeyboardUtil2.hideSoftInput(this)
        if (!hasChanges()) {
            super.onBack()
        } else {
            showBackConfirm()
        }
    }

    /**
     * The forward action means delete here, and it always asks for confirmation first.
     */
    override fun onForward() {
        showDeleteConfirm()
    }

    private fun showDeleteConfirm() {
        CommonAlertDialog(this)
            .setMessage("确认要删除地址吗？")
            .setLeftButton(R.string.cancel)
            .setRightButton(R.string.sure, 1)
            .setCallbacks(null, { deleteAddressItem() })
            .show()
    }

    /**
     * Writes the current form values into editedItem as a side effect, then compares. With a
     * launch item it compares the texts, codes and default flag. Without one, the form counts as
     * unchanged only when text fields and codes are empty and the default checkbox still equals
     * its preset (addressId == -1).
     */
    private fun hasChanges(): Boolean {
        val name = editName.text.toString().trim { it <= ' ' }
        val area = tvSelect.text.toString().trim { it <= ' ' }
        val addressStr = editAddress.text.toString().trim { it <= ' ' }
        val phoneNum = editPhoneNum.text.toString().trim { it <= ' ' }
        editedItem.userName = name
        editedItem.address = addressStr
        editedItem.detail = "$area $addressStr"
        editedItem.mobile = phoneNum
        editedItem.default = setToDefault.isChecked
        return if (addressItem != null) {
            !(addressItem?.userName == editedItem.userName &&
                    addressItem?.address == editedItem.address &&
                    addressItem?.detail == editedItem.detail &&
                    addressItem?.mobile == editedItem.mobile &&
                    addressItem?.province == editedItem.province &&
                    addressItem?.city == editedItem.city &&
                    addressItem?.county == editedItem.county &&
                    addressItem?.default == editedItem.default)
        } else {
            !(TextUtils.isEmpty(editedItem.userName) &&
                    TextUtils.isEmpty(editedItem.address) &&
                    TextUtils.isEmpty(editedItem.mobile) &&
                    editedItem.province == 0 &&
                    editedItem.city == 0 &&
                    editedItem.county == 0 &&
                    editedItem.default == (addressId == -1))
        }
    }

    /**
     * Confirming finishes without saving, so the edits are lost.
     */
    private fun showBackConfirm() {
        CommonAlertDialog(this)
            .setMessage("修改的地址尚未保存，确认返回吗？")
            .setLeftButton(R.string.cancel)
            .setRightButton(R.string.sure, 1)
            .setCallbacks(null, { finish() })
            .show()
    }

    /**
     * Seeds the picker with the current region, using the name when it is not blank and the code
     * otherwise. A lookup that finds nothing passes null to the selector.
     */
    private fun showSelectDialog() {
        val areaElement = when {
            editedItem.provinceName.isBlank() -> LocationDao.instance.findProvinceByCode(editedItem.province)
            else -> LocationDao.instance.findProvinceByName(editedItem.provinceName)
        }
        val cityElement = when {
            editedItem.cityName.isBlank() -> LocationDao.instance.findCityByCode(editedItem.city)
            else -> LocationDao.instance.findCityByName(editedItem.cityName)
        }
        val districtElement = when {
            editedItem.countyName.isBlank() -> LocationDao.instance.findDistrictByCode(editedItem.county)
            else -> LocationDao.instance.findDistrictByName(editedItem.countyName)
        }
        val selector = AddressSelector(this, areaElement, cityElement, districtElement)
        // A null selection is ignored.
        selector.setOnAddressSelectedListener { item -> item?.let { applySelected(item) } }
        selector.show()
    }

    private fun toastIfIncompatible(area: LocationDao.AreaItem) {
        if (area.name.isEmpty()) {
            toastResId(R.string.address_toast_not_compat)
        }
    }

    /**
     * Stores the picked codes, then derives the names again from those codes so names and codes
     * agree. An unknown code gives an empty name, which showSelectDialog then resolves by code.
     */
    private fun applySelected(item: AddressItem) {
        editedItem.province = item.province
        editedItem.city = item.city
        editedItem.county = item.county
        editedItem.provinceName = LocationDao.instance.findProvinceByCode(editedItem.province)?.name.orEmpty()
        editedItem.cityName = LocationDao.instance.findCityByCode(editedItem.city)?.name.orEmpty()
        editedItem.countyName = LocationDao.instance.findDistrictByCode(editedItem.county)?.name.orEmpty()
        tvSelect.text = item.detail
    }

    /**
     * Runs on the main thread when an IndexEvent is posted, and ends the loading state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDBCheckFinish(event: IndexEvent) {
        finishLoadingData()
    }

    /**
     * Denial closes the screen, since region data cannot be read without the permission. On grant,
     * the form is filled and the database version request starts.
     */
    private fun askPermissions(permissions: Array<String>, requestCode: Int) {
        requestPermission(requestCode, permissions, object : PermissionCallback {
            override fun onPermissionDenied(code: Int, permanentlyDenied: Boolean, perms: Array<String>) {
                toastShort("您拒绝了文件读取权限，无法读取数据库，请在设置->应用管理->示例应用->权限中允许相关权限")
                finish()
            }

            override fun onPermissionGranted(code: Int, perms: Array<String>) {
                fillViews()
                showLoadingDialog()
            }
        })
    }

    /**
     * Result code 3, plus an AddressItemParams event that carries extraAddressId and the saved
     * editedItem.
     */
    fun finishWithAdd() {
        toastResId(R.string.address_detail_toast_add_success)
        EventBus.getDefault().post(AddressItemParams(extraAddressId, editedItem))
        setResult(3)
        finish()
    }

    /**
     * Result code 4 returns addressId under addressDetailId, the same key that the injector reads.
     */
    fun refreshActionBar() {
        toastResId(R.string.address_detail_toast_edit_success)
        setResult(4, Intent().putExtra("addressDetailId", addressId))
        finish()
    }

    /**
     * Result code 5 with no data.
     */
    fun finishWithDelete() {
        toastResId(R.string.address_detail_toast_delete_success)
        setResult(5)
        finish()
    }

    /**
     * Posts the same event as finishWithAdd but sets no result code.
     */
    fun finishWithEditSync() {
        toastResId(R.string.address_detail_toast_edit_success)
        EventBus.getDefault().post(AddressItemParams(extraAddressId, editedItem))
        finish()
    }

    private fun showLoadingDialog() {
        AddressDbUpdater(this, true).requestDbVersion()
    }
}
