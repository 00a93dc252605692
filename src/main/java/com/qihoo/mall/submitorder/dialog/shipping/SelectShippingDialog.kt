/*
 * Runs a dialog in which the user picks home delivery or store pick-up and, for pick-up, a
 * location and an opening time. It writes every choice straight into the ShippingInfo object it
 * was given, and hands that same object to the listener when the user confirms. Pick-up locations
 * are fetched for the item id when the views are built. A loading or error overlay hides the title
 * until the data arrives. The main selector and the location and time lists are panels swapped in
 * place, and currentPanel records which list, if any, is open. The back arrow, back key and
 * confirm button all close an open list before the dialog itself can be confirmed or dismissed.
 */
package com.qihoo.mall.submitorder.dialog.shipping

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.annotations.SerializedName
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.submitorder.R
import com.qihoo.mall.submitorder.SubmitOrderActivity
import com.qihoo.mall.submitorder.SubmitOrderUrls
import com.qihoo.mall.uikit.widget.checker.CheckedImageView
import android.widget.Checkable

/**
 * shippingType 0 means delivery and any other value means pick-up when the dialog opens.
 * locationIndex and timeIndex from the caller are kept only if they fit the loaded data.
 */
class SelectShippingDialog(context: Context, private val id: String, private val shippingInfo: SubmitOrderActivity.ShippingInfo, private val hideShippingArea: Boolean = false) : BaseSelectionDialog(context) {

    /**
     * Stays null until setOnShippingInfoListener is called, in which case confirming only
     * dismisses the dialog.
     */
    private var shippingListener: OnShippingInfoListener? = null

    /**
     * Wraps the lambda in the interface and returns the dialog, so the call can be chained after
     * the constructor.
     */
    fun setOnShippingInfoListener(listener: (SubmitOrderActivity.ShippingInfo) -> Unit): SelectShippingDialog {
        shippingListener = object : OnShippingInfoListener {
            override fun onShippingInfoSelected(shippingInfo: SubmitOrderActivity.ShippingInfo) {
                listener(shippingInfo)
            }
        }
        return this
    }

    override fun getContentLayoutId() = R.layout.submit_order_select_shipping_dialog

    /**
     * Both are children of the network status container and are assigned in initViews before the
     * first load starts.
     */
    private lateinit var networkErrorView: View
    private lateinit var networkLoadingView: View

    /**
     * Assigned only by a successful load. Reading it earlier, for example from
     * updateShippingSummary, throws because it is lateinit.
     */
    private lateinit var pickUpLocations: List<PickUpLocationData>
    private lateinit var locationAdapter: SelectShippingLocationAdapter
    private lateinit var timeAdapter: SelectShippingTimeAdapter

    /**
     * Null while the delivery and pick-up selector is shown. Otherwise it holds the list view
     * currently covering the selector.
     */
    private var currentPanel: View? = null

    /**
     * Click handlers are wired before the adapters exist. This works because the list handlers
     * only touch the adapters when an item is tapped, which happens after this method returns.
     */
    override fun initViews() {
        val back = findViewById<ImageView>(R.id.selectShippingDialogBack)
        back.visibility = View.GONE
        // Clicks repeated within 800 ms are ignored
        back.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A view that implements Checkable bypasses the wait. For other views, a tap 500 ms
            // after the last accepted one is dropped, and one at 900 ms is accepted.
            if (currentTimeMillis - ClickUtil.getLastClickTime(back) > 800L || back is Checkable) {
                ClickUtil.setLastClickTime(back, currentTimeMillis)
                resetToShippingTypeView()
            }
        }
        
        // The caller's current type is applied first, so the pick-up rows start visible only when
        // the type is not 0.
        if (shippingInfo.shippingType == 0) selectShippingOption()
        else selectPickUpOption()
        
        // 隐藏配送方式选择区域
        if (hideShippingArea) {
            findViewById<RelativeLayout>(R.id.shippingSelectorTypeShippingArea).visibility = View.GONE
            findViewById<View>(R.id.shippingSelectorDivider).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.shippingSelectorTypeShippingArea).visibility = View.VISIBLE
            findViewById<View>(R.id.shippingSelectorDivider).visibility = View.VISIBLE
        }
        // Tapping the delivery row switches the type at once. The choice only reaches the caller
        // through confirm.
        val shippingArea = findViewById<RelativeLayout>(R.id.shippingSelectorTypeShippingArea)
        shippingArea.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(shippingArea) > 800L || shippingArea is Checkable) {
                ClickUtil.setLastClickTime(shippingArea, currentTimeMillis)
                selectShippingOption()
            }
        }
        
        val pickUpArea = findViewById<RelativeLayout>(R.id.shippingSelectorTypePickUpArea)
        pickUpArea.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(pickUpArea) > 800L || pickUpArea is Checkable) {
                ClickUtil.setLastClickTime(pickUpArea, currentTimeMillis)
                selectPickUpOption()
            }
        }
        val locationArea = findViewById<LinearLayout>(R.id.shippingSelectorTypePickUpLocationArea)
        locationArea.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(locationArea) > 800L || locationArea is Checkable) {
                ClickUtil.setLastClickTime(locationArea, currentTimeMillis)
                showLocationList()
            }
        }
        val timeArea = findViewById<LinearLayout>(R.id.shippingSelectorTypePickUpTimeArea)
        timeArea.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(timeArea) > 800L || timeArea is Checkable) {
                ClickUtil.setLastClickTime(timeArea, currentTimeMillis)
                showTimeList()
            }
        }

        // The adapter is created and attached to the location list in one step, and the list stays
        // hidden until showLocationList opens it.
        locationAdapter = SelectShippingLocationAdapter(context).apply {
            findViewById<ListView>(R.id.shippingLocationList).adapter = this
        }
        findViewById<ListView>(R.id.shippingLocationList).setOnItemClickListener { _, _, position, _ ->
            locationAdapter.setSelectedPosition(position)
            locationAdapter.notifyDataSetChanged()

            // Each location has its own list of times, so the time choice is reset to the first
            // entry and the time adapter is refilled for the new location.
            shippingInfo.locationIndex = position
            shippingInfo.timeIndex = 0
            timeAdapter.setSelectedPosition(0)
            timeAdapter.reset()
            timeAdapter.addItems(pickUpLocations[shippingInfo.locationIndex].time)

            updateShippingSummary()
        }
        findViewById<ListView>(R.id.shippingLocationList).visibility = View.GONE

        timeAdapter = SelectShippingTimeAdapter(context).apply {
            findViewById<ListView>(R.id.shippingTimeList).adapter = this
        }
        // Only the time index changes here, and it stays valid for the location already chosen.
        findViewById<ListView>(R.id.shippingTimeList).setOnItemClickListener { _, _, position, _ ->
            timeAdapter.setSelectedPosition(position)
            timeAdapter.notifyDataSetChanged()

            shippingInfo.timeIndex = position

            updateShippingSummary()
        }
        findViewById<ListView>(R.id.shippingTimeList).visibility = View.GONE

        // The error view works as a retry button: tapping it shows the spinner again and repeats
        // the request.
        findViewById<View>(R.id.selectShippingDialogNetworkStatus).let {
            networkErrorView = it.findViewById(R.id.networkError)
            networkLoadingView = it.findViewById(R.id.networkLoading)
            val errorView = networkErrorView
            errorView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtil.getLastClickTime(errorView) > 800L || errorView is Checkable) {
                    ClickUtil.setLastClickTime(errorView, currentTimeMillis)
                    showLoadingState()
                }
            }
        }
        // The first request starts as soon as the views are ready, with the title hidden until it
        // succeeds.
        showLoadingState()
    }

    override fun getCustomTitleLayoutId() = R.layout.submit_order_select_shipping_dialog_title_layout

    /**
     * While a list is open, confirm acts as "done with this list" and returns to the selector.
     * Only confirm from the selector notifies the listener and closes the dialog.
     */
    override fun onConfirmClicked() {
        if (currentPanel != null) {
            resetToShippingTypeView()
        } else {
            shippingListener?.onShippingInfoSelected(shippingInfo)
            dismiss()
        }
    }

    /**
     * Mirrors onConfirmClicked: the back key first closes an open list, and only from the selector
     * does it fall through to the base handling.
     */
    override fun onBackPressed() {
        if (currentPanel != null) {
            resetToShippingTypeView()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Shows the spinner and sends the request. The result arrives through the callbacks in
     * requestPickUpData.
     */
    private fun showLoadingState() {
        setTitleAreaVisibility(View.INVISIBLE)
        findViewById<View>(R.id.selectShippingDialogNetworkStatus).visibility = View.VISIBLE
        networkErrorView.visibility = View.GONE
        networkLoadingView.visibility = View.VISIBLE
        requestPickUpData()
    }

    /**
     * Leaves the title hidden, so the only action offered is tapping the error view to retry.
     */
    private fun showNetworkErrorState() {
        setTitleAreaVisibility(View.INVISIBLE)
        findViewById<View>(R.id.selectShippingDialogNetworkStatus).visibility = View.VISIBLE
        networkErrorView.visibility = View.VISIBLE
        networkLoadingView.visibility = View.GONE
    }

    /**
     * Hides the whole status overlay and restores the title. It then clamps the indexes and fills
     * the adapters before the summary reads pickUpLocations through those indexes.
     */
    private fun setPickUpLocations(locations: MutableList<PickUpLocationData>) {
        setTitleAreaVisibility(View.VISIBLE)
        networkErrorView.visibility = View.GONE
        networkLoadingView.visibility = View.GONE
        findViewById<View>(R.id.selectShippingDialogNetworkStatus).visibility = View.GONE

        pickUpLocations = locations
        updateLocationAndTimeAdapters()

        updateShippingSummary()
    }

    /**
     * Out-of-range indexes fall back to 0. With 3 locations, a locationIndex of 5 or -1 becomes 0,
     * while 2 is kept.
     */
    private fun updateLocationAndTimeAdapters() {
        if (shippingInfo.locationIndex >= 0) {
            if (shippingInfo.locationIndex > pickUpLocations.size - 1) {
                shippingInfo.locationIndex = 0
            }
        } else {
            shippingInfo.locationIndex = 0
        }
        locationAdapter.reset(false)
        locationAdapter.addItems(pickUpLocations)
        locationAdapter.setSelectedPosition(shippingInfo.locationIndex)

        // The time index is checked against the chosen location's times. If that location has no
        // times, size - 1 is -1, so the index stays 0 and the summary shows an empty time.
        if (shippingInfo.timeIndex >= 0) {
            if (shippingInfo.timeIndex > pickUpLocations[shippingInfo.locationIndex].time.size - 1) {
                shippingInfo.timeIndex = 0
            }
        } else {
            shippingInfo.timeIndex = 0
        }
        timeAdapter.reset(false)
        timeAdapter.addItems(pickUpLocations[shippingInfo.locationIndex].time)
        timeAdapter.setSelectedPosition(shippingInfo.timeIndex)
    }

    /**
     * Copies the selected location and time into shippingInfo and the two summary rows. This needs
     * locationIndex to be valid for pickUpLocations; a location without times gives an empty time.
     */
    private fun updateShippingSummary() {
        shippingInfo.location = pickUpLocations[shippingInfo.locationIndex].title
        shippingInfo.id = pickUpLocations[shippingInfo.locationIndex].id
        shippingInfo.info = pickUpLocations[shippingInfo.locationIndex].address
        shippingInfo.time = pickUpLocations[shippingInfo.locationIndex].time.getOrNull(shippingInfo.timeIndex) ?: ""
        findViewById<TextView>(R.id.shippingSelectorTypePickUpLocation).text = shippingInfo.location
        findViewById<TextView>(R.id.shippingSelectorTypePickUpTime).text = shippingInfo.time
    }

    /**
     * Sets type 0 and hides every pick-up row and divider. The pick-up indexes and texts are left
     * as they are.
     */
    private fun selectShippingOption() {
        shippingInfo.shippingType = 0

        findViewById<View>(R.id.shippingSelectorTypePickUpSelectorDivider).visibility = View.GONE
        findViewById<LinearLayout>(R.id.shippingSelectorTypePickUpLocationArea).visibility = View.GONE
        findViewById<View>(R.id.shippingSelectorTypePickUpLocationDivider).visibility = View.GONE
        findViewById<LinearLayout>(R.id.shippingSelectorTypePickUpTimeArea).visibility = View.GONE
        findViewById<View>(R.id.shippingSelectorTypePickUpTimeDivider).visibility = View.GONE

        findViewById<CheckedImageView>(R.id.shippingSelectorTypeShippingSelector).isChecked = true
        findViewById<CheckedImageView>(R.id.shippingSelectorTypePickUpSelector).isChecked = false
    }

    /**
     * Sets type 1 and shows the location and time rows. Their texts come from
     * updateShippingSummary once data has loaded.
     */
    private fun selectPickUpOption() {
        shippingInfo.shippingType = 1

        findViewById<View>(R.id.shippingSelectorTypePickUpSelectorDivider).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.shippingSelectorTypePickUpLocationArea).visibility = View.VISIBLE
        findViewById<View>(R.id.shippingSelectorTypePickUpLocationDivider).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.shippingSelectorTypePickUpTimeArea).visibility = View.VISIBLE
        findViewById<View>(R.id.shippingSelectorTypePickUpTimeDivider).visibility = View.VISIBLE

        findViewById<CheckedImageView>(R.id.shippingSelectorTypeShippingSelector).isChecked = false
        findViewById<CheckedImageView>(R.id.shippingSelectorTypePickUpSelector).isChecked = true
    }

    /**
     * Swaps the selector for the location list and shows the back arrow. Back, confirm and the
     * arrow then route to resetToShippingTypeView.
     */
    private fun showLocationList() {
        findViewById<ImageView>(R.id.selectShippingDialogBack).visibility = View.VISIBLE
        findViewById<TextView>(R.id.selectShippingDialogTitle).setText(R.string.submit_order_select_shipping_location)

        currentPanel = findViewById<ListView>(R.id.shippingLocationList)

        findViewById<LinearLayout>(R.id.shippingSelector).visibility = View.GONE
        currentPanel?.visibility = View.VISIBLE
    }

    /**
     * Same panel swap as showLocationList, but for the time list of the chosen location.
     */
    private fun showTimeList() {
        findViewById<ImageView>(R.id.selectShippingDialogBack).visibility = View.VISIBLE
        findViewById<TextView>(R.id.selectShippingDialogTitle).setText(R.string.submit_order_select_shipping_time)

        currentPanel = findViewById<ListView>(R.id.shippingTimeList)

        findViewById<LinearLayout>(R.id.shippingSelector).visibility = View.GONE
        currentPanel?.visibility = View.VISIBLE
    }

    /**
     * Hides whichever list is open and clears currentPanel, which returns back and confirm to
     * their selector behaviour.
     */
    private fun resetToShippingTypeView() {
        findViewById<ImageView>(R.id.selectShippingDialogBack).visibility = View.GONE
        findViewById<TextView>(R.id.selectShippingDialogTitle).setText(R.string.submit_order_shipping_type)

        findViewById<LinearLayout>(R.id.shippingSelector).visibility = View.VISIBLE
        currentPanel?.visibility = View.GONE
        currentPanel = null
    }

    /**
     * The item id from the constructor is sent as the item_id header. Both callbacks drive the
     * overlay states defined above.
     */
    private fun requestPickUpData() {
        SimpleRequest.Builder<PickUpData>(context, PickUpData::class.java)
                .setUrl(SubmitOrderUrls.pickupList)
                .addHeader("item_id", id)
                .setParams()
                .setCallback(object : ResponseCallback<PickUpData> {
                    override fun onError(error: HttpError) {
                        showNetworkErrorState()
                    }

                    override fun onSuccess(response: SimpleResult<PickUpData>) {
                        // A null or empty location list is shown as the error state, the same as a
                        // failed request, so the user can retry. The non-null assertion below is
                        // only reached after this check.
                        if (response.data?.data.isNullOrEmpty()) {
                            showNetworkErrorState()
                        } else {
                            setPickUpLocations(response.data?.data!!)
                        }
                    }
                })
                .build()
    }

    /**
     * Response body whose data field holds the pick-up locations and may be absent.
     */
    data class PickUpData(val data: MutableList<PickUpLocationData>?)

    /**
     * Gson fills address from the addr key and time from the openning key. Each location carries
     * its own list of time strings.
     */
    data class PickUpLocationData(val id: String, val title: String, @SerializedName("addr") val address: String, @SerializedName("openning") val time: MutableList<String>)

    /**
     * Receives the same ShippingInfo instance the dialog was built with, after the user confirms
     * from the selector.
     */
    interface OnShippingInfoListener {
        fun onShippingInfoSelected(shippingInfo: SubmitOrderActivity.ShippingInfo)
    }
}
