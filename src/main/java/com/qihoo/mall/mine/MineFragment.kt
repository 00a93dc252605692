/*
 * Drives the account tab screen. It shows login state, avatar, level, points, VIP card, order
 * badge counts and server-supplied banner and action grids, and it routes taps to other screens
 * through ARouter and records statistics events. MinePresenter issues the loads from loadData,
 * which runs from attachView, initialize, pull-to-refresh and EventBus events, and the public
 * update methods fill the views from loaded data. Changing the avatar is a chain: a permission
 * request, then a camera capture (request 1000) or a gallery pick (1001), then a crop activity
 * (1002), then an upload. File paths are also saved to AppStorage so that onActivityResult can
 * rebuild them when the fields are null. Badge updates rely on the order grid keeping its fixed
 * item positions set up in initViews.
 */
package com.qihoo.mall.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedBitmapImageTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.ImageUtils
import com.qihoo.mall.common.CommonFragment
import com.qihoo.mall.common.event.LoginEvent
import com.qihoo.mall.common.event.TabEvent
import com.qihoo.mall.common.event.ToggleEvent
import com.qihoo.mall.common.j.FileUris
import com.qihoo.mall.common.iService.IDialog
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.permission.PermissionConstants
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.common.storage.CacheDirectories
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.config.AirConfig
import com.qihoo.mall.data.user.UserInfo
import com.qihoo.mall.mine.adapter.MyActionAdapter
import com.qihoo.mall.mine.adapter.MyBannerAdapter
import com.qihoo.mall.mine.adapter.MyOrderActionAdapter
import com.qihoo.mall.mine.adapter.MyOrderActionAdapter.OrderAction
import com.qihoo.mall.mine.entity.OrderNumber
import com.qihoo.mall.mine.entity.UserAction
import com.qihoo.mall.mine.entity.UserActions
import com.qihoo.mall.mine.entity.UserAd
import com.qihoo.mall.mnemosyne.MimeType
import com.qihoo.mall.mnemosyne.PhotoPickerDialog
import com.qihoo.mall.mnemosyne.PictureSelector
import com.qihoo.mall.mnemosyne.engine.impl.DefaultImageEngine
import com.qihoo.mall.mnemosyne.entity.CaptureStrategy
import com.qihoo.mall.uikit.widget.GradientColorTextView
import com.qihoo.mall.uikit.widget.ScrollContainerGridView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.constant.RefreshState
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener
import com.qihoo360.accounts.QihooAccount
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.HashMap

/**
 * Implements View.OnClickListener so that the single onClick below handles every header and card
 * view registered in initViews through ClickUtil.
 */
class MineFragment : CommonFragment(), View.OnClickListener {
    /**
     * Built with this fragment at construction and handed to the base class through getPresenter.
     */
    private val presenter: MinePresenter = MinePresenter(this)
    /**
     * Cached by updateLoginState; updateAvatar reads it to keep the current avatar flag and to
     * persist the new URL.
     */
    private var account: QihooAccount? = null
    private lateinit var orderAdapter: MyOrderActionAdapter
    private lateinit var bannerAdapter: MyBannerAdapter
    private lateinit var actionAdapter: MyActionAdapter
    /**
     * Camera output target set by takePhoto; onActivityResult rebuilds it from AppStorage when it
     * is null.
     */
    private var originalFile: File? = null
    /**
     * Crop output target set by cropImage; onActivityResult rebuilds it from AppStorage when it is
     * null.
     */
    private var cropFile: File? = null
    /**
     * Set to cropFile when the crop result arrives, then sent by uploadAvatar.
     */
    private var uploadFile: File? = null
    private var userInfo: UserInfo? = null
    /**
     * Limits the upgrade picture dialog to one showing per fragment instance; only resumeView sets
     * it.
     */
    private var upgradeDialogShown = false
    /**
     * Only read by hasStatusBarTint; this class never assigns it after construction.
     */
    private var statusBarTint = false
    /**
     * Only read by isDarkIconMode; this class never assigns it after construction.
     */
    private var fragmentVisible = false
    /**
     * Set from TabEvent and passed to the settings screen as its "new" extra.
     */
    private var hasUpdate = false

    override fun getPresenter(): BasePresenter<MineFragment, UserInfoLoader> {
        return presenter
    }

    /**
     * Runs on the main thread. The header is rebuilt from stored account data first, and then
     * every presenter load is reissued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLogin(event: ToggleEvent) {
        updateLoginState()
        loadData()
    }

    /**
     * Only the user info is reloaded here; the action list and order counts are left as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPointsInfo(eventPointsList: LoginEvent) {
        presenter.loadUserInfo()
    }

    /**
     * Any nonzero tab counts as an available update. For example, tab 0 hides the tip and tab 2
     * shows it. The view must exist, which holds while registered, from attachView until tearDown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateCheckComplete(event: TabEvent) {
        this.hasUpdate = event.tab != 0
        requireView().findViewById<TextView>(R.id.mineNewTip).visibility =
            if (this.hasUpdate) View.VISIBLE else View.GONE
    }

    /**
     * Subscribes to every String posted on the bus. Only this exact value reloads the order
     * counts, and any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateOrderList(event: String) {
        if ("event_update_order_list" == event) {
            presenter.loadOrderNumbers()
        }
    }

    override fun getStatisticsPageName(): String {
        return "mine"
    }

    override fun getStatisticsMode(): Int {
        return 0
    }

    override fun isDarkIconMode(): Boolean {
        return fragmentVisible
    }

    override fun hasStatusBarTint(): Boolean {
        return statusBarTint
    }

    override fun getLayoutResId(): Int {
        return R.layout.mine_fragment
    }

    /**
     * Both this and attachView call loadData, and each call issues fresh presenter requests.
     */
    override fun initialize() {
        loadData()
    }

    /**
     * Order matters here. The fragment registers on the bus before any event handler can need the
     * view. ARouter injection happens next, and updateLoginState runs before loadData, so the
     * header reflects the stored account while requests are in flight.
     */
    override fun attachView() {
        super.attachView()
        finishLoadingData()
        EventBus.getDefault().register(this)
        ARouter.getInstance().inject(this)
        updateLoginState()
        loadData()
    }

    /**
     * The dialog depends on userInfo, which only updateUserInfo sets. If the info arrives after
     * this resume, the dialog waits for a later resume. It shows only when isUpgrade is true and
     * upgradePic is non-empty.
     */
    override fun resumeView() {
        super.resumeView()
        if (!upgradeDialogShown) {
            val userInfo: UserInfo? = userInfo
            if (userInfo != null) {
                val upgradePic = userInfo.upgradePic
                if (userInfo.isUpgrade && !upgradePic.isNullOrEmpty()) {
                    ARouter.getInstance().navigation(
                        IDialog::class.java
                    ).showMessage(requireContext(), upgradePic, null)
                    upgradeDialogShown = true
                }
            }
        }
    }
    /**
     * Pairs with the register call in attachView, so no bus events reach the fragment after
     * teardown.
     */
    override fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Wires the header clicks, pull-to-refresh and the three grids. The order grid gets a fixed
     * set of items whose positions later badge updates depend on.
     */
    override fun initViews() {
        hideActionBar()

        ClickUtil.setSingleClickListener(
            requireView().findViewById<View>(R.id.mineSetting),
            this
        )
        ClickUtil.setSingleClickListener(
            requireView().findViewById<View>(R.id.mineHead),
            this
        )
        ClickUtil.setSingleClickListener(
            requireView().findViewById<View>(R.id.mineLogin),
            this
        )
        ClickUtil.setSingleClickListener(
            requireView().findViewById<View>(R.id.minePoints),
            this
        )
        ClickUtil.setSingleClickListener(
            requireView().findViewById<View>(R.id.mineValue),
            this
        )
        ClickUtil.setSingleClickListener(
            requireView().findViewById<View>(R.id.mineVipCard),
            this
        )

        // Starts with an empty tag, so openVipPage does nothing until updateUserInfo stores a
        // target.
        val vipButton = requireView().findViewById<TextView>(R.id.mineVipButton)
        vipButton.tag = ""
        ClickUtil.setSingleClickListener(vipButton, this)
        ClickUtil.setSingleClickListener(
            requireView().findViewById<View>(R.id.mineOrderAll),
            this
        )

        // A pull starts loadData; finishRefreshing later ends the spinner once it is in the
        // Refreshing state.
        val refreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)

        refreshLayout.setStartListener(object : StartListener {
            override fun onLayoutStart(refreshLayout: RefreshContent) {
                loadData()
            }
        })
        // Positions 0, 1 and 2 always hold types 1, 2 and 3. resetOrderCounts and
        // updateOrderCounts index these positions directly, so reordering this list would put
        // counts on the wrong badges.
        orderAdapter = MyOrderActionAdapter(requireContext())
        orderAdapter.addItems(
            listOf(
                OrderAction(R.drawable.mine_order_action_pay, "待付款", 1, 0),
                OrderAction(R.drawable.mine_order_action_deliver, "待发货", 2, 0),
                OrderAction(R.drawable.mine_order_action_receive, "待收货", 3, 0)
            )
        )
        // A null config takes the same path as discussable not being "1". With "1", the grid holds
        // 5 items in 5 columns, with the type 4 item at position 3. Otherwise it holds 4 items in
        // 4 columns.
        val airConfig = AirConfig.getConfig()
        var numColumns = 4
        val orderGridView =
            requireView().findViewById<ScrollContainerGridView>(R.id.orderGridView)
        if (airConfig?.discussable == "1") {  // 回评模块
            orderAdapter.addItem(
                OrderAction(
                    R.drawable.mine_order_action_discuss,
                    "待评价",
                    4,
                    0
                )
            )
            numColumns += 1
        }
        orderGridView.numColumns = numColumns
        // The type 6 item is always appended last, so its position is 3 or 4 depending on the
        // discuss item.
        orderAdapter.addItem(
            OrderAction(
                R.drawable.mine_order_action_returned, "退换货", 6, 0
            )
        )
        orderGridView.adapter = orderAdapter
        // Maps the tapped position to its item's type. For example, tapping the type 6 item opens
        // the exchange list.
        requireView().findViewById<ScrollContainerGridView>(R.id.orderGridView)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val item = orderAdapter.getItem(position) as OrderAction?
                if (item != null) {
                    navigateOrderTabById(item.type)
                }
            }
        }
        bannerAdapter = MyBannerAdapter(requireContext())
        requireView().findViewById<ScrollContainerGridView>(R.id.bannerGridView)
            .adapter =
            bannerAdapter
        requireView().findViewById<ScrollContainerGridView>(R.id.bannerGridView)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Records "my_ad" with the URL (empty when null) and the 1-based position, then
                // redirects to the banner's URL as is.
                val userAd = bannerAdapter.getItem(position) as UserAd?
                if (userAd != null) {
                    val custom = HashMap<String, String>()
                    custom["url"] = userAd.url ?: ""
                    custom["index"] = (position + 1).toString()
                    ARouter.getInstance().navigation(IStatistics::class.java)
                        .onEventWithParams(context, "my_ad", custom)
                    ARouter.getInstance().navigation(IRedirect::class.java)
                        .navigate(requireActivity(), userAd.url)
                }
            }
        }
        actionAdapter = MyActionAdapter(requireContext())
        requireView().findViewById<ScrollContainerGridView>(R.id.actionGridView).adapter =
            actionAdapter
        requireView().findViewById<ScrollContainerGridView>(R.id.actionGridView).onItemClickListener =
            object :
                AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The statistics event is sent even when the item is null, with an empty URL;
                    // navigation happens only for a non-null item.
                    val userAction = actionAdapter.getItem(position) as UserAction?
                    val custom = HashMap<String, String>()
                    custom["url"] = userAction?.url ?: ""
                    custom["index"] = (position + 1).toString()
                    ARouter.getInstance().navigation(IStatistics::class.java)
                        .onEventWithParams(context, "my_action", custom)
                    if (userAction != null) {
                        ARouter.getInstance().navigation(IRedirect::class.java)
                            .navigate(requireActivity(), userAction.url)
                    }
                }
            }
    }

    /**
     * Zeros the badge counts when logged out, using the same fixed positions as updateOrderCounts.
     * Position 3 is touched only when discussable is "1", because otherwise it holds the type 6
     * item.
     */
    private fun resetOrderCounts() {
        val bindOrderAction = orderAdapter.getItem(0) as OrderAction?
        if (bindOrderAction != null) {
            bindOrderAction.notify = 0
        }
        val changeOrderAction = orderAdapter.getItem(1) as OrderAction?
        if (changeOrderAction != null) {
            changeOrderAction.notify = 0
        }
        val uncancelAction = orderAdapter.getItem(2) as OrderAction?
        if (uncancelAction != null) {
            uncancelAction.notify = 0
        }
        val airConfig = AirConfig.getConfig()
        if (airConfig?.discussable == "1") {
            val discussedAction = orderAdapter.getItem(3)
            if (discussedAction is OrderAction) {
                discussedAction.notify = 0
            }
        }
        orderAdapter.notifyDataSetChanged()
    }

    /**
     * In the logged-in branch, the level, VIP, points and growth views start hidden;
     * updateUserInfo reveals them once data arrives. The display name falls back to userName when
     * nickName is null or empty.
     */
    private fun updateLoginState() {
        // When AccountStorage.hasAccount() is false, the info and value areas are hidden, the
        // login entry is shown, and the default avatar is set.
        if (!AccountStorage.hasAccount()) {
            requireView().findViewById<RelativeLayout>(R.id.mineInfoArea).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.mineValueArea).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.mineLogin).visibility =
                View.VISIBLE
            loadAvatar("1", null)
            resetOrderCounts()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.mineInfoArea).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.mineLevelArea).visibility =
                View.GONE
            requireView().findViewById<RelativeLayout>(R.id.mineVipArea).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.mineValueArea).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.minePoints).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.mineValue).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.mineLogin).visibility =
                View.GONE
            // Stored for updateAvatar. When getAccount returns null, the avatar and name are left
            // unchanged.
            account = AccountStorage.getAccount()
            account?.let {
                loadAvatar(it.avatorFlag, it.avatorUrl)
                requireView().findViewById<TextView>(R.id.mineName).text =
                    if (it.nickName.isNullOrEmpty()) it.userName else it.nickName
            }
        }
    }

    /**
     * Called on attach, on pull-to-refresh and on toggle events. Order counts are requested only
     * when hasAccount() is true.
     */
    private fun loadData() {
        // The action list and user info are requested whether or not an account exists.
        presenter.loadUserActions()
        if (AccountStorage.hasAccount()) {
            presenter.loadOrderNumbers()
        }
        presenter.loadUserInfo()
    }

    private fun openSetting() {
        // Passes the update flag from the last TabEvent so the settings screen can mark it.
        ARouter.getInstance().build("/setting/setting")
            .withBoolean("new", hasUpdate)
            .navigation(context)
    }

    private fun goLogin() {
        ARouter.getInstance().navigation(IStatistics::class.java)
            .onEvent(context, "my_login")
        ARouter.getInstance().navigation(ILogin::class.java).login(requireActivity())
    }

    /**
     * Does nothing without an account. Each dialog choice only asks for permissions; the photo or
     * gallery step starts from the permission callback in checkPermissions.
     */
    private fun changeAvatar() {
        if (AccountStorage.hasAccount()) {
            ARouter.getInstance().navigation(IStatistics::class.java)
                .onEvent(context, "my_portrait")
            // 10001: camera permission, 10002: storage permissions
            PhotoPickerDialog.Builder(requireContext())
                .setTitle(R.string.mine_user_avatar_dialog_title)
                .setOnCameraClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        checkPermissions(
                            arrayOf(PermissionConstants.getCameraPermission()),
                            10001
                        )
                    }
                })
                .setOnGalleryClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        checkPermissions(
                            arrayOf(
                                PermissionConstants.getReadExternalStoragePermission(),
                                PermissionConstants.getWriteExternalStoragePermission()
                            ),
                            10002
                        )
                    }
                })
                .show()
        }
    }

    /**
     * The statistics event is always sent. Navigation happens only when the tag holds a non-blank
     * String, which updateUserInfo copies from pointsUrl.
     */
    private fun openPoints() {
        ARouter.getInstance().navigation(IStatistics::class.java).onEvent(
            context, "my_integral_value"
        )
        val pointsView = requireView().findViewById<TextView>(R.id.minePoints)
        val pointsUrl = pointsView.tag as? String
        if (!pointsUrl.isNullOrBlank()) {
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(
                requireContext(), pointsUrl
            )
        }
    }

    private fun openGrowthValue() {
        ARouter.getInstance().navigation(IStatistics::class.java)
            .onEvent(context, "my_growth_value")
        ARouter.getInstance().build("/growth/growthValue")
            .navigation(context)
    }

    /**
     * The empty-target check runs before the login check, so a logged-out user with no target
     * configured gets no login prompt. A logged-out user with a target is sent to login instead of
     * the target.
     */
    private fun openVipPage() {
        val vipButton = requireView().findViewById<TextView>(R.id.mineVipButton)
        val vipTarget = vipButton.tag as String
        if (TextUtils.isEmpty(vipTarget)) {
            return
        }
        if (!AccountStorage.hasAccount()) {
            goLogin()
            return
        }
        val custom = HashMap<String, String>()
        custom["url"] = vipTarget
        ARouter.getInstance().navigation(IStatistics::class.java)
            .onEventWithParams(context, "my_open_membership", custom)
        ARouter.getInstance().navigation(IRedirect::class.java).navigate(
            requireContext(), vipTarget
        )
    }

    /**
     * Requires mounted external storage and otherwise shows a toast. The path is saved to
     * AppStorage before launch because onActivityResult falls back to that path when originalFile
     * is null.
     */
    private fun takePhoto() {
        if (!CacheDirectories.isExternalStorageMounted()) {
            toastResId(R.string.toast_sdcard_unmounted)
            return
        }
        val originalImageDir =
            CacheDirectories.getOriginalImageDir()
        // Timestamped name such as 1700000000000.original, so each capture gets its own file in
        // the original image directory.
        val photoFileName = System.currentTimeMillis().toString() + ".original"
        originalFile = File(originalImageDir, photoFileName)
        AppStorage.setPhotoPath(originalFile!!.absolutePath)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val uri: Uri = FileUris.getUriForFile(originalFile!!)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        val context = requireContext()
        // Grants read and write on the content URI and sets the same flags on the intent, so the
        // capturing app can write the photo through the URI.
        context.grantUriPermission(
            context.applicationContext.packageName, uri,
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, 1000)
    }

    private fun pickImage() {
        // Allows exactly one image with in-picker capture. The result returns under request 1001,
        // where onActivityResult reads the first selected item.
        PictureSelector.create(this@MineFragment)
            .mimeTypes(MimeType.ofImage()) // 文件类型
            .capture(true)
            .maxSelectable(1)
            .countable(true)
            .selectedItems(null)
            .previewMode(false)
            .captureStrategy(
                CaptureStrategy(
                    true,
                    "com.qihoo.mall.provider",
                    null
                )
            ) // authorities
            .imageEngine(DefaultImageEngine())
            .forResult(1001)
    }

    /**
     * Returns null when no camera file is known. It reads the EXIF rotation from the file. A
     * rotation of 0 returns the original file unchanged. Any other value, such as 90, decodes the
     * bitmap, rotates it by that amount and saves it to a new timestamped .original file, which is
     * returned instead.
     */
    private fun rotateOriginalFile(): File? {
        var originalFilePath = originalFile ?: return null
        val photoPath: String = originalFilePath.absolutePath
        val degree = ImageUtils.readPictureDegree(photoPath)
        if (degree != 0) {
            val newFilePath =
                CacheDirectories.getOriginalImageDir()
            val destFileName = System.currentTimeMillis().toString() + ".original"
            val newFile = File(newFilePath, destFileName)
            var bitmap: Bitmap = BitmapFactory.decodeFile(photoPath)
            bitmap = ImageUtils.rotateBitmap(bitmap, degree)
            originalFilePath = ImageUtils.saveBitmapFile(bitmap, newFile)
        }
        return originalFilePath
    }

    private fun uploadAvatar() {
        // Does nothing when uploadFile is null; onActivityResult sets it only for the crop result.
        uploadFile?.let {
            presenter.uploadAvatar(it)
        }
    }

    /**
     * Requests a square crop (aspect 1:1) with a size by size output, written to cropFile through
     * a file URI instead of returned in the intent. The path is stored in AppStorage first so that
     * onActivityResult can rebuild cropFile under request 1002.
     */
    private fun cropImage(contentUri: Uri, size: Int) {
        val originalImageDir =
            CacheDirectories.getOriginalImageDir()
        val cropFileName = System.currentTimeMillis().toString() + ".crop"
        cropFile = File(originalImageDir, cropFileName)
        AppStorage.setCropPhotoPath(cropFile!!.absolutePath)
        val intent = Intent("com.android.camera.action.CROP")
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(contentUri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", size)
        intent.putExtra("outputY", size)
        intent.putExtra("return-data", false)
        intent.putExtra("noFaceDetection", true)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile))
        startActivityForResult(intent, 1002)
    }

    /**
     * A flag of "1" always wins and shows the bundled default image even when a URL is given.
     * Otherwise a non-empty URL loads through Glide into a rounded target, with the default image
     * on error. For example, ("1", url) shows the default, and (null, "") leaves the current image
     * unchanged.
     */
    private fun loadAvatar(avatorFlag: String?, avatorUrl: String?) {
        if (!TextUtils.isEmpty(avatorFlag) && "1" == avatorFlag) {
            requireView().findViewById<ImageView>(R.id.mineHead).setImageResource(
                R.drawable.default_my_avatar
            )
        } else if (!TextUtils.isEmpty(avatorUrl)) {
            Glide.with(this)
                .asBitmap()
                .load(avatorUrl)
                .error(R.drawable.default_my_avatar)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(RoundedBitmapImageTarget(requireView().findViewById(R.id.mineHead)))
        }
    }

    /**
     * The callbacks compare the captured requestCode, not their own code argument. A grant for
     * 10001 starts the camera, and a grant for 10002 opens the picker.
     */
    private fun checkPermissions(permissions: Array<String>, requestCode: Int) {
        requestPermission(requestCode, permissions, object : PermissionCallback {
            override fun onPermissionDenied(
                code: Int,
                permanentlyDenied: Boolean,
                perms: Array<String>
            ) {
                // Denials for any code other than 10001 or 10002 return without a toast; the two
                // known codes each get their own message.
                var permission = ""
                when (requestCode) {
                    10001 -> permission =
                        "您拒绝了相机权限，无法使用拍照功能,请在设置->应用管理->示例应用->权限中允许相关权限"
                    10002 -> permission =
                        "您拒绝了文件读取权限，无法读取相册图片，请在设置->应用管理->示例应用->权限中允许相关权限"
                    else -> return
                }
                toastShort(permission)
            }

            override fun onPermissionGranted(code: Int, perms: Array<String>) {
                if (requestCode == 10001) {
                    takePhoto()
                } else if (requestCode == 10002) {
                    pickImage()
                }
            }
        })
    }

    /**
     * Type 6 is handled first and returns early to the exchange list. Types 0 to 4 each record
     * their own statistics event. Every other type then opens the order list with order_tab equal
     * to the type. For example, type 2 records "my_order_to_send" and opens tab 2, and an unknown
     * type 5 records nothing but still navigates.
     */
    private fun navigateOrderTabById(tab: Int) {
        if (tab == 6) {
            ARouter.getInstance().navigation(IStatistics::class.java)
                .onEvent(context, "my_order_to_exchange")
            // 退换货
            ARouter.getInstance().build("/exchange/list")
                .navigation(context)
            return
        }
        when (tab) {
            0 -> ARouter.getInstance().navigation(IStatistics::class.java)
                .onEvent(context, "my_order")
            1 -> ARouter.getInstance().navigation(IStatistics::class.java)
                .onEvent(context, "my_order_to_pay")
            2 -> ARouter.getInstance().navigation(IStatistics::class.java)
                .onEvent(context, "my_order_to_send")
            3 -> ARouter.getInstance().navigation(IStatistics::class.java)
                .onEvent(context, "my_order_to_receive")
            4 -> ARouter.getInstance().navigation(IStatistics::class.java)
                .onEvent(context, "my_order_to_discuss")
        }
        // 正常订单列表
        ARouter.getInstance().build("/order/myOrders")
            .withInt("order_tab", tab)
            .navigation(context)
    }

    /**
     * A null argument leaves the badges untouched. Null counts inside it become 0, and the discuss
     * count is applied only when position 3 holds the discuss item.
     */
    fun updateOrderCounts(orderCounts: OrderNumber?) {
        if (orderCounts == null) {
            return
        }
        val numToPay = orderCounts.numToPay
        val numToSend = orderCounts.numToSend
        val numToReceive = orderCounts.numToReceive
        val numToDiscuss = orderCounts.numToDiscuss
        val bindOrderAction = orderAdapter.getItem(0)
        if (bindOrderAction is OrderAction) {
            bindOrderAction.notify = numToPay ?: 0
        }
        val changeOrderAction = orderAdapter.getItem(1)
        if (changeOrderAction is OrderAction) {
            changeOrderAction.notify = numToSend ?: 0
        }
        val uncancelAction = orderAdapter.getItem(2)
        if (uncancelAction is OrderAction) {
            uncancelAction.notify = numToReceive ?: 0
        }
        val airConfig = AirConfig.getConfig()
        if (airConfig?.discussable == "1") {
            val discussedAction = orderAdapter.getItem(3)
            if (discussedAction is OrderAction) {
                discussedAction.notify = numToDiscuss ?: 0
            }
        }
        orderAdapter.notifyDataSetChanged()
    }

    /**
     * Both grids are hidden first, so a null or empty list leaves its grid hidden. The adapters
     * are reset before adding, so each call replaces the previous items.
     */
    fun updateFunctions(userActions: UserActions?) {
        requireView().findViewById<ScrollContainerGridView>(R.id.bannerGridView).visibility =
            View.GONE
        requireView().findViewById<ScrollContainerGridView>(R.id.actionGridView).visibility =
            View.GONE
        userActions?.let {
            if (it.ads != null && !it.ads.isEmpty()) {
                requireView().findViewById<ScrollContainerGridView>(R.id.bannerGridView).visibility =
                    View.VISIBLE
                bannerAdapter.reset()
                bannerAdapter.addItems(it.ads)
            }
            if (it.functions != null && !it.functions.isEmpty()) {
                requireView().findViewById<ScrollContainerGridView>(R.id.actionGridView).visibility =
                    View.VISIBLE
                actionAdapter.reset()
                // Only functions whose hidden field differs from "0" are added; for example, an
                // item with hidden null is kept.
                actionAdapter.addItems(it.functions.filter { item -> item.hidden != "0" })
            }
        }
    }

    /**
     * Stores the info for the upgrade dialog in resumeView. The level, points and growth views are
     * filled only when an account exists, and the VIP button label and target are set in either
     * case. A null argument hides the level, VIP and value areas.
     */
    fun updateUserInfo(userInfo: UserInfo?) {
        if (userInfo != null) {
            this.userInfo = userInfo
            // An empty or null isVip counts as 0; any positive parsed value marks the user as VIP
            // for the card and the button label.
            val vipStatus =
                if (!TextUtils.isEmpty(userInfo.isVip)) userInfo.isVip!!.toInt() else 0
            if (AccountStorage.hasAccount()) {
                if (!TextUtils.isEmpty(userInfo.levelName) && !TextUtils.isEmpty(userInfo.levelIcon)) {
                    requireView().findViewById<RelativeLayout>(R.id.mineLevelArea).visibility =
                        View.VISIBLE
                    // Chooses the bundled fallback icon used when the level icon URL fails. For
                    // example, code "3001" maps to index 2, the third icon, and an unknown code
                    // maps to index 0.
                    val levelIndex = getLevelIndex(userInfo.levelCode)
                    requireView().findViewById<TextView>(R.id.mineLevelName).text =
                        userInfo.levelName
                    Glide.with(this).load(userInfo.levelIcon)
                        .diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop()
                        .placeholder(R.drawable.mine_level_icon_1)
                        .error(levelIcons[levelIndex])
                        .dontAnimate()
                        .into(requireView().findViewById<ImageView>(R.id.mineLevelIcon))
                }
                requireView().findViewById<RelativeLayout>(R.id.mineVipArea).visibility =
                    if (vipStatus > 0) View.VISIBLE else View.GONE
                requireView().findViewById<LinearLayout>(R.id.mineValueArea).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.minePoints).visibility =
                    if (TextUtils.isEmpty(userInfo.points)) View.GONE else View.VISIBLE
                // The text is set even when points is empty, but then the view stays hidden.
                requireView().findViewById<TextView>(R.id.minePoints).text =
                    String.format("积分%s", userInfo.points)
                requireView().findViewById<TextView>(R.id.minePoints).tag =
                    userInfo.pointsUrl
                requireView().findViewById<TextView>(R.id.mineValue).visibility =
                    if (TextUtils.isEmpty(userInfo.growthValue)) View.GONE else View.VISIBLE
                requireView().findViewById<TextView>(R.id.mineValue).text =
                    String.format("成长值%s", userInfo.growthValue)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.mineLevelArea).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.mineVipArea).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.mineValueArea).visibility =
                    View.GONE
            }
            requireView().findViewById<TextView>(R.id.mineVipButton).visibility =
                View.VISIBLE
            // The label is chosen in this order: a non-empty block_bt_name wins. Otherwise, with
            // forward "1", a non-empty URL hides the button, and a missing URL shows a renew or
            // open label by vipStatus. Any other forward value gets the third fixed label.
            if (!TextUtils.isEmpty(userInfo.block_bt_name)) {
                requireView().findViewById<TextView>(R.id.mineVipButton)
                    .text = userInfo.block_bt_name
            } else if (userInfo.block_bt_forward == "1") {
                if (!TextUtils.isEmpty(userInfo.block_bt_url)) {
                    requireView().findViewById<TextView>(R.id.mineVipButton).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.mineVipButton).text =
                        if ((vipStatus > 0)) "立即续费" else "立即开通"
                }
            } else {
                requireView().findViewById<TextView>(R.id.mineVipButton).text =
                    "敬请期待"
            }
            // With forward "1" the target is the URL, or "VipCenter" when the URL is empty.
            // Otherwise it is "", which makes openVipPage return early. For example, forward "1"
            // with an empty URL and isVip "1" gives the renew label and the target "VipCenter".
            val vipTarget = if ((userInfo.block_bt_forward == "1"))
                if ((!TextUtils.isEmpty(userInfo.block_bt_url))) userInfo.block_bt_url else "VipCenter" else ""
            requireView().findViewById<TextView>(R.id.mineVipButton).tag = vipTarget
            // Title and info texts are replaced only when non-empty, so the previous or layout
            // text stays otherwise.
            if (!TextUtils.isEmpty(userInfo.title)) {
                requireView().findViewById<GradientColorTextView>(R.id.mineVipTitle)
                    .text = userInfo.title
            }
            if (!TextUtils.isEmpty(userInfo.text)) {
                requireView().findViewById<TextView>(R.id.mineVipInfo).text =
                    userInfo.text
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.mineLevelArea).visibility =
                View.GONE
            requireView().findViewById<RelativeLayout>(R.id.mineVipArea).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.mineValueArea).visibility =
                View.GONE
        }
    }

    /**
     * Shows the new URL while keeping the account's current flag, so a flag of "1" still shows the
     * default image. The URL is written into accountData and the account is saved, but only when
     * both the account and accountData are non-null.
     */
    fun updateAvatar(info: String) {
        loadAvatar(account?.avatorFlag, info)
        account?.apply {
            if (accountData != null) {
                accountData.putString("key_avatorurl", info)
                AccountStorage.saveAccount(this)
            }
        }
        showToastResource(R.string.mine_user_avatar_toast_modify_success)
    }

    fun showMessage(message: String) {
        toastShort(message)
    }

    fun showToastResource(resId: Int) {
        toastResId(resId)
    }

    /**
     * Ends the spinner only when a pull-to-refresh is actually running, so calls from other loads
     * have no effect on the layout.
     */
    fun finishRefreshing() {
        val refreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    override fun isStatusBarRequired(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed to the host activity before the OK check, so even cancelled results
        // are forwarded.
        activity?.setResult(resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Requests 1000 and 1001 produce a content URI and fall through to the crop step below.
        // Request 1002 uploads and returns, and any other code returns without action.
        var contentUri: Uri?
        when (requestCode) {
            // photo taken with the camera
            1000 -> {
                if (originalFile == null) {
                    // Rebuilds the camera file from the path saved by takePhoto when the field is
                    // null at the time the result arrives.
                    originalFile = File(AppStorage.getPhotoPath())
                }
                val sourceFile = rotateOriginalFile()
                contentUri = sourceFile?.let { FileUris.getUriForFile(it) }
                if (contentUri == null) {
                    return
                }
            }
            // picture picked from the gallery
            1001 -> {
                if (data != null) {
                    // Uses only the first selected item; the picker was limited to one selection.
                    contentUri = PictureSelector.obtainResult(data)[0].uri()
                } else {
                    return
                }
            }
            // cropped picture
            1002 -> {
                if (cropFile == null) {
                    cropFile = File(AppStorage.getCropPhotoPath())
                }
                uploadFile = cropFile
                uploadAvatar()
                return
            }
            else -> return
        }
        // Every camera or gallery image is sent to the crop screen with a size of 160, and its
        // result returns as request 1002.
        cropImage(contentUri, 160)
    }

    override fun onClick(view: View) {
        // Stays 0, so the all-orders entry records "my_order" and opens the order list on tab 0.
        var tab = 0
        when (view.id) {
            R.id.mineSetting -> openSetting()
            R.id.mineLogin -> goLogin()
            R.id.mineHead -> changeAvatar()
            R.id.minePoints -> openPoints()
            R.id.mineValue -> openGrowthValue()
            // The VIP card and the VIP button share the same handler and the same tag-based
            // target.
            R.id.mineVipCard -> openVipPage()
            R.id.mineVipButton -> openVipPage()
            R.id.mineOrderAll -> navigateOrderTabById(tab)
        }
    }

    companion object {
        /**
         * Maps the four level codes to positions in levelIcons; the two collections must stay the
         * same length and in the same order.
         */
        private val levelIndexes: Map<String, Int> = mapOf(
            "1001" to 0,
            "2001" to 1,
            "3001" to 2,
            "4001" to 3
        )
        private val levelIcons = intArrayOf(
            R.drawable.mine_level_icon_1,
            R.drawable.mine_level_icon_2,
            R.drawable.mine_level_icon_3,
            R.drawable.mine_level_icon_4
        )
        fun newInstance(): MineFragment {
            return MineFragment()
        }

        /**
         * Returns the mapped index, or defaultIndex for a null or unknown code. For example,
         * "2001" gives 1 and "9999" gives 0.
         */
        fun getLevelIndex(levelCode: String?, defaultIndex: Int = 0): Int {
            val indexes = levelIndexes
            return if (indexes.containsKey(levelCode)) indexes[levelCode]!!
            else defaultIndex
        }
    }
}
