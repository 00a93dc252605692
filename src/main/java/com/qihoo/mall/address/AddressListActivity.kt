/*
 * Lists the saved addresses. In edit mode (listType 0) a click opens an address in the detail
 * screen. In pick mode (listType 1) a click posts the chosen address over EventBus and closes.
 * AddressListPresenter reports back through setRefreshState and showAddressResult. Every detail
 * screen starts with one request code, and its result code sets pending flags that the next
 * showAddressResult reads to post a new selection.
 */
package com.qihoo.mall.address

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.mall.address.adapter.AddressAdapter
import com.qihoo.mall.address.entity.AddressResult
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.AddressListParams
import com.qihoo.mall.common.event.RestartEvent
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.permission.PermissionConstants
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.address.AddressItem
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AddressListActivity : CommonActivity() {
    private val presenter: AddressListPresenter = AddressListPresenter(this)
    /**
     * Used for every detail-screen launch, and onActivityResult reloads the list only for results
     * that carry this code.
     */
    private val requestCode = 0x3E9

    @JvmField var addressExtra: Long = 0

    private var pendingSelect = false
    private var pendingDetailUpdate = false
    /**
     * The position returned by the detail screen, posted after the next load; it is -1 when the
     * result has no such extra.
     */
    private var pendingDetailId = -1

    /**
     * Holds the adapter's selectedPosition for the server's default address, so it is a list
     * position, not an address id. It stays -1 until the first non-empty load.
     */
    private var defaultId = -1

    @JvmField var listType = 0

    @JvmField var selectPosition = 0

    private var adapter: AddressAdapter? = null

    /**
     * An array copy of the last non-empty result, changed in place for selected flags and posted
     * with AddressListParams. It stays null until a non-empty list arrives.
     */
    private var addressItems: Array<AddressItem>? = null

    override fun getLayoutResId() = R.layout.address_list_activity

    override fun createPresenter(): BasePresenter<AddressListActivity, AddressApi> = presenter

    override fun onPageReady() {
        super.onPageReady()
        registerEvents()

        // Injection must run before refreshActionBar, which builds the adapter from listType;
        // otherwise the adapter would always get 0.
        ARouter.getInstance().inject(this)

        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this, "my_address")

        refreshActionBar()

        // Must follow refreshActionBar, because it dereferences the adapter created there.
        bindListeners()

        // Loading starts only in the granted callback, so nothing is fetched until both storage
        // permissions are held.
        checkPermissions(arrayOf(PermissionConstants.readExternalStoragePermission, PermissionConstants.writeExternalStoragePermission), 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == this.requestCode) {
            // Result codes change state only in pick mode. 3 asks for the last list entry to be
            // posted after reload, 4 asks for the returned position, and 0 clears both. Any other
            // code keeps the previous flags.
            if (listType == 1) {
                when (resultCode) {
                    0 -> {
                        pendingSelect = false
                        pendingDetailUpdate = false
                    }
                    3 -> {
                        pendingSelect = true
                        pendingDetailUpdate = false
                    }
                    4 -> {
                        pendingSelect = false
                        pendingDetailUpdate = true
                        pendingDetailId = data?.getIntExtra("addressDetailId", -1) ?: -1
                    }
                }
            }

            // Every result with this request code reloads with the page loading state, whatever
            // the list type.
            loadAddresses(true)
        }
    }

    @Subscribe
    fun onUpdateAdrressList(event: RestartEvent) {
        presenter.loadAddressList(true)
    }

    private fun checkPermissions(permissions: Array<String>, code: Int) {
        requestPermission(code, permissions, object: PermissionCallback {
            override fun onPermissionDenied(code: Int, permanentlyDenied: Boolean, perms: Array<String>) {
                // A denial shows a toast and closes the screen, so the list is never shown without
                // these permissions.
                toastShort("您拒绝了文件读取权限，无法读取数据库，请在设置->应用管理->示例应用->权限中允许相关权限")
                finish()
            }

            override fun onPermissionGranted(code: Int, perms: Array<String>) {
                loadAddresses(true)
            }
        })
    }

    /**
     * Pull-to-refresh passes false so only the refresh header shows. Permission and detail results
     * pass true to show the page loading state. Both fetch with forceServer false, while the
     * RestartEvent handler forces the server.
     */
    private fun loadAddresses(showLoading: Boolean) {
        if (showLoading) {
            startLoadingData()
        }

        presenter.loadAddressList()
    }

    private fun refreshActionBar() {
        setActionBarTitle("收货地址")
        setActionBarIconRes(R.drawable.action_bar_back)
        setActionBarSubtitle("新增")

        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        adapter = AddressAdapter(this, listType)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<View>(R.id.emptyLayout).visibility = View.GONE

        initEmptyView()
    }

    private fun initEmptyView() {
        val emptyView = getEmptyView()
        val ivEmpty = emptyView?.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmpty = emptyView?.findViewById<TextView>(R.id.tvEmpty)
        val btnAction = emptyView?.findViewById<TextView>(R.id.btnAction)

        btnAction?.visibility = View.GONE
        tvEmpty?.setText(R.string.address_empty_all_guide)
        ivEmpty?.setImageResource(R.drawable.address_empty_guide)
    }

    /**
     * Opens the detail screen as type 0, passing defaultId (the default's list position) as
     * addressDetailId. The result returns through onActivityResult.
     */
    override fun onForward() {
        ARouter.getInstance().build("/address/addressDetail")
                .withInt("addressDetailType", 0)
                .withInt("addressDetailId", defaultId)
                .navigation(this, requestCode)
    }

    private fun bindListeners() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnStartListener(object : StartListener {
            override fun onLayoutStart(refreshLayout: RefreshContent) {
                loadAddresses(false)
            }
        })

        adapter!!.setOnItemClickListener(object : AddressAdapter.OnItemClickListener {
            override fun onItemClick(data: AddressItem?, position: Int) {
                data?.let {
                    when (listType) {
                        // list opened to pick an address: mark it, report it and close
                        1 -> {
                            // Only the clicked position keeps selected = true, so the posted array
                            // carries exactly one selection.
                            addressItems!!.indices.forEach {
                                addressItems!![it].selected = position == it
                            }
                            EventBus.getDefault().post(AddressListParams(addressExtra, position, addressItems!!, defaultId))
                            finish()
                        }
                        0 -> {
                            // Compares positions, because defaultId is a list position. For
                            // example, clicking position 2 while defaultId is 2 marks the item as
                            // default before it is passed to the detail screen.
                            it.default = if (position == this@AddressListActivity.defaultId) {
                                true
                            } else {
                                false
                            }
                            it.defaultCache = defaultId

                            ARouter.getInstance().build("/address/addressDetail")
                                    .withInt("addressDetailType", 1)
                                    .withParcelable("addressDetailItem", it)
                                    .withInt("addressDetailId", position)
                                    .navigation(this@AddressListActivity, requestCode)
                        }
                    }
                }
            }
        })

        adapter!!.setOnItemEditListener(object : AddressAdapter.OnItemEditListener {
            override fun onItemEdit(data: AddressItem?, position: Int) {
                data?.let {
                    // The edit action works only in pick mode; in edit mode items are opened
                    // through the click listener instead.
                    if (listType == 1) {
                        it.default = if (position == this@AddressListActivity.defaultId) {
                            true
                        } else {
                            false
                        }
                        it.defaultCache = defaultId

                        // Type 2 marks an edit started from pick mode. On return, result code 4
                        // makes the next reload post the addressDetailId extra.
                        ARouter.getInstance().build("/address/addressDetail")
                                .withInt("addressDetailType", 2)
                                .withParcelable("addressDetailItem", it)
                                .withInt("addressDetailId", position)
                                .navigation(this@AddressListActivity, requestCode)
                    }
                }
            }
        })
    }

    /**
     * 0 ends the loading state and 1 shows the network error. Any other value returns before
     * finishRefresh, so the pull-to-refresh header keeps running.
     */
    fun setRefreshState(to: Int) {
        when(to) {
            0 -> {
                finishLoadingData()
            }
            1 -> {
                showNetworkError()
            }
            else -> return
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    fun showAddressResult(result: AddressResult?) {
        if (result == null) {
            setRefreshState(1)
            setActionBarSubtitle("")
        } else {
            setRefreshState(0)

            if (result.address.isNullOrEmpty()) {
                // A null or empty address list switches to the empty layout and keeps
                // addressItems, defaultId and the adapter items from the previous load.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
                findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                findViewById<View>(R.id.emptyLayout).visibility = View.GONE

                addressItems = result.address.toTypedArray()

                val items = result.address
                adapter!!.clearItems(false)

                adapter!!.setSelectedAddressId(result.default)
                // The adapter maps the server's default address id to a position, and that
                // position becomes defaultId.
                this.defaultId = adapter!!.selectedPosition

                adapter!!.appendItems(items, true)

                // After result code 3 the last entry is posted. For example, with 4 addresses
                // position 3 is posted and stored as selectPosition.
                if (pendingSelect) {
                    val item = addressItems!!.size - 1
                    EventBus.getDefault().post(AddressListParams(addressExtra, item, addressItems!!, defaultId))
                    selectPosition = item
                }

                // After result code 4 the position returned by the detail screen is posted, even
                // when it is -1.
                if (pendingDetailUpdate) {
                    val item = pendingDetailId
                    EventBus.getDefault().post(AddressListParams(addressExtra, item, addressItems!!, defaultId))
                    selectPosition = item
                }

                if (listType == 1) {
                    // A single address is always marked. Otherwise selectPosition, from the intent
                    // or the last post, is marked while it lies inside the list (a delete can shrink it).
                    if (addressItems!!.size == 1) {
                        addressItems!![0].selected = true
                    } else {
                        addressItems!!.getOrNull(selectPosition)?.selected = true
                    }
                }
            }
        }
    }

    fun registerEvents() {
        // Called first in onPageReady so a RestartEvent can trigger a reload, and unregisterBus
        // removes it.
        EventBus.getDefault().register(this)
    }

    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }
}
