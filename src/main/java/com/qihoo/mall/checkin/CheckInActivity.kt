/*
 * Shows a month calendar of check-in days and lets the user check in for today. The counters and
 * grid come either straight from the injected intent fields or, when needRequest is set, from a
 * points request answered in showPoints. bindCalendar builds the grid cells in signInDays and sets
 * queryMonth, and it must run before loadDates and showCheckInDates, which read both with !!. The
 * presenter answers asynchronously through showPoints, showCheckInDates and showCheckInResult. A
 * successful check-in updates the counters, reloads the month's dates and posts a LoginEvent.
 */
package com.qihoo.mall.checkin

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.checkin.adapter.CheckInListAdapter
import com.qihoo.mall.checkin.adapter.CheckInListHeaderAdapter
import com.qihoo.mall.checkin.entity.CheckInDates
import com.qihoo.mall.checkin.entity.CheckInResult
import com.qihoo.mall.checkin.entity.Date
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.LoginEvent
import com.qihoo.mall.common.iService.IDialog
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.data.points.MyPoints
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CheckInActivity : CommonActivity(), View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created with the activity and also returned from createPresenter, so the base class and this
     * class share one instance.
     */
    private val presenter: CheckInPresenter = CheckInPresenter(this)
    private lateinit var checkInListAdapter: CheckInListAdapter
    /**
     * Holds one cell per grid position, whole weeks from Sunday; it is null until bindCalendar
     * runs.
     */
    private var signInDays: MutableList<Date>? = null
    /**
     * The yyyyMM month sent as query_month when loading check-in dates.
     */
    private var queryMonth: String? = null

    @JvmField
    var needRequest: Boolean = false

    @JvmField
    var checked: Boolean = false

    @JvmField
    var days = 0

    @JvmField
    var time = System.currentTimeMillis()

    /**
     * These only store what setActionBarVisible and setStatusBarEnabled receive; hasStatusBarTint
     * returns loading and isDarkIconMode returns cancelled.
     */
    private var loading = false
    private var cancelled = false

    private fun bindCalendar(checked: Boolean, days: Int, time: Long) {
        findViewById<ImageView>(R.id.ivCheckIn).isEnabled = !checked
        if (days == 0)
            findViewById<TextView>(R.id.tvCheckInDays).text = "暂无连续签到天数"
        else
            findViewById<TextView>(R.id.tvCheckInDays).text =
                String.format(getString(R.string.checkin_check_in_count), days)

        signInDays = ArrayList()
        val today = java.util.Date(time)
        val calendar = Calendar.getInstance()
        calendar.time = today
        // Calendar weekdays run from Sunday=1 to Saturday=7. Take a 30-day month whose first day
        // is a Wednesday: min=4, so start=3 leading cells. The 30th is a Thursday, so lastDay=5
        // and size=3+30+2=35, which is five rows. end=33, so cells 3..32 belong to the month.
        val max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        calendar[Calendar.DAY_OF_MONTH] = 1
        val min = calendar[Calendar.DAY_OF_WEEK]
        calendar[Calendar.DAY_OF_MONTH] = max
        val lastDay = calendar[Calendar.DAY_OF_WEEK]
        val start = min - 1
        val end = start + max
        // The grid spans whole weeks, padded with days of the neighbouring months
        val size = start + max + (7 - lastDay)
        calendar[Calendar.DAY_OF_MONTH] = 1
        // Steps back to the Sunday that opens the first row.
        calendar.add(Calendar.DAY_OF_MONTH, -start)
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        for (i in 0 until size) {
            val signInDate = Date()
            signInDate.date = dateFormat.format(calendar.time)
            // Day steps keep the time of day taken from time, so only the cell for the same date
            // compares equal to today.
            signInDate.setToday(calendar.time == today)
            // The grid starts on Sunday, so columns 0 and 6 are the weekend.
            signInDate.setSas(i % 7 == 0 || i % 7 == 6)
            // ex marks padding cells from the previous or next month.
            signInDate.ex = !(i >= start && i < end)
            signInDays!!.add(signInDate)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        val format = SimpleDateFormat("yyyy年MM月", Locale.getDefault())
        findViewById<TextView>(R.id.tvCheckInTime).text = format.format(today)
        queryMonth = SimpleDateFormat("yyyyMM", Locale.getDefault()).format(today)

        setupCalendarViews()
        // When needRequest is set, refreshPoints has already started the loading state, so it is
        // started here only in the other case.
        loadDates(!needRequest)
    }

    private fun loadDates(fake: Boolean) {
        if (fake) {
            startLoadingData()
        }
        // This throws if bindCalendar has not set queryMonth yet.
        presenter.loadDates(queryMonth!!)
    }

    private fun refreshActionBar() {
        ClickUtil.setSingleClickListener(findViewById<View>(R.id.tvBack), this)
        ClickUtil.setSingleClickListener(findViewById<View>(R.id.tvRule), this)
        ClickUtil.setSingleClickListener(findViewById<View>(R.id.ivCheckIn), this)
        // The back, rule and check-in views send clicks to onClick, and grid cells send taps to
        // onItemClick.
        findViewById<AdapterView<*>>(R.id.gvCalendar).onItemClickListener = this
    }

    private fun setupCalendarViews() {
        val context: Context = this
        val checkInListHeaderAdapter = CheckInListHeaderAdapter(context)
        val gridView = findViewById<GridView>(R.id.gvCalendarHeader)
        gridView.adapter = checkInListHeaderAdapter
        // Labels are added Sunday first to match the column order that bindCalendar uses.
        checkInListHeaderAdapter.addItem("Sun")
        checkInListHeaderAdapter.addItem("Mon")
        checkInListHeaderAdapter.addItem("Tue")
        checkInListHeaderAdapter.addItem("Wed")
        checkInListHeaderAdapter.addItem("Thu")
        checkInListHeaderAdapter.addItem("Fri")
        checkInListHeaderAdapter.addItem("Sat")
        checkInListAdapter = CheckInListAdapter(context)
        val calendarGridView = findViewById<GridView>(R.id.gvCalendar)
        calendarGridView.adapter = checkInListAdapter
        checkInListAdapter.addItems(signInDays)
    }

    private fun refreshPoints() {
        startLoadingData()
        presenter.loadPoints()
    }

    /**
     * A null payload counts as a failed load and shows the network-error state. Otherwise, each
     * cell whose yyyyMMdd string contains a server date is marked checked or given that award's
     * url and icon. The list is then pushed to the adapter again.
     */
    fun showCheckInDates(checkInDates: CheckInDates?) {
        if (checkInDates == null) {
            showNetworkError()
        } else {
            finishLoadingData()
            for (signIn in checkInDates.signInList) {
                for (date in signInDays!!) {
                    if (date.date.contains(signIn.date, false)) {
                        date.checked = true
                    }
                }
            }
            for (award in checkInDates.awardList) {
                for (date in signInDays!!) {
                    if (date.date.contains(award.date, false)) {
                        date.url = award.url
                        date.icon = award.icon
                    }
                }
            }
            checkInListAdapter.reset(false)
            checkInListAdapter.addItems(signInDays)
        }
    }

    fun showCheckInResult(signInResult: CheckInResult?) {
        if (signInResult == null) return
        // Here a signInStatus of 0 counts as checked, which disables the check-in button.
        val checked = signInResult.signInStatus == 0
        findViewById<ImageView>(R.id.ivCheckIn).isEnabled = !checked
        val days = signInResult.continuousSignInDays
        if (days == 0)
            findViewById<TextView>(R.id.tvCheckInDays).text = "暂无连续签到天数"
        else
            findViewById<TextView>(R.id.tvCheckInDays).text =
                String.format(getString(R.string.checkin_check_in_count), days)

        if (signInResult.signInMsg != null) signInResult.signInMsg?.toastShort()
        // A popup is shown through the IDialog service only when it has a non-blank image.
        signInResult.pop?.let {
            if (!it.image.isNullOrBlank()) {
                ARouter.getInstance().navigation(IDialog::class.java)
                    .showMessage(this, it.image, it.url)
            }
        }
        // Reloads the month without the loading state so the new check-in mark appears.
        loadDates(false)
        EventBus.getDefault().post(LoginEvent())
    }

    fun showPoints(customerPoint: MyPoints?) {
        if (customerPoint == null) {
            showNetworkError()
        } else {
            finishLoadingData()
            // Unlike showCheckInResult, a non-zero checkInStatus counts as checked here.
            val checked = customerPoint.checkInStatus != 0
            val days = customerPoint.checkInDays
            // The two clock reads cancel except for the milliseconds between them, so time is in
            // effect the server's customerPoint.time.
            val time = customerPoint.time - System.currentTimeMillis() + System.currentTimeMillis()
            bindCalendar(checked, days, time)
        }
    }

    override fun setActionBarVisible(hasStatus: Boolean) {
        loading = hasStatus
    }

    override fun setStatusBarEnabled(hasColor: Boolean) {
        cancelled = hasColor
    }

    fun dismissLoading() {}

    /**
     * The presenter passes 1 on request errors; any value other than 0 or 1 is ignored.
     */
    fun setViewState(state: Int) {
        when (state) {
            0 -> finishLoadingData()
            1 -> showNetworkError()
        }
    }

    override fun createPresenter(): BasePresenter<CheckInActivity, CheckInApi> {
        return presenter
    }

    override fun isDarkIconMode(): Boolean {
        return cancelled
    }

    override fun hasStatusBarTint(): Boolean {
        return loading
    }

    override fun getLayoutResId(): Int {
        return R.layout.checkin_activity_check_in
    }

    override fun onPageReady() {
        super.onPageReady()
        // Injection must come before the needRequest check so the intent extras are already in the
        // fields.
        ARouter.getInstance().inject(this)
        refreshActionBar()
        if (needRequest) refreshPoints() else bindCalendar(checked, days, time)
    }

    override fun initialize() {
        super.initialize()
        // This makes the same choice as onPageReady, using whatever the fields hold when
        // initialize runs.
        if (needRequest) refreshPoints() else bindCalendar(checked, days, time)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> finish()
            R.id.tvRule -> ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, CheckinUrls.INSTANCE.ruleUrl)
            R.id.ivCheckIn -> {
                // Logs the sign_in event, then sends the check-in request; the result arrives in
                // showCheckInResult.
                ARouter.getInstance().navigation(IStatistics::class.java).onEvent(this, "sign_in")
                presenter.loadCheckInStatus()
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val date = parent.adapter.getItem(position) as Date
        // Only cells that showCheckInDates gave an award url react to taps.
        if (!TextUtils.isEmpty(date.url))
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, date.url)
    }
}
