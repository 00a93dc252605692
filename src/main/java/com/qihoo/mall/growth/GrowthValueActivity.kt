/*
 * Shows the signed-in user's growth value page: avatar and name from the stored account, the
 * current level and VIP badge, a four-slot level ladder with a progress bar, and a list of quests
 * that open their URLs. initView wires the views and click handling, and both initialize and
 * onPageReady (through loadAccountInfo) call loadAll, which asks the presenter for user info,
 * value detail and quests. The presenter calls showUserInfo, showValueDetail and showQuests back.
 * showValueDetail fills levelThresholds and growthValue, which updateProgressBar then reads. The
 * lateinit per-slot view lists set in initViews must exist before showValueDetail runs.
 */
package com.qihoo.mall.growth

import android.animation.ObjectAnimator
import android.os.Build
import android.text.TextUtils
import android.util.Property
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedBitmapImageTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.data.user.UserInfo
import com.qihoo.mall.growth.adapter.ValueQuestAdapter
import com.qihoo.mall.growth.entity.ValueDetail
import com.qihoo.mall.growth.entity.ValueQuest
import com.qihoo.mall.growth.entity.ValueQuests
import com.qihoo360.accounts.QihooAccount
import kotlinx.android.synthetic.main.growth_value_activity.*

class GrowthValueActivity : CommonActivity() {
    // Drives the bar animation on API levels below 24 through the shared progress fraction below.
    private val visualProgressProperty = VisualProgressProperty()
    // Fraction of the bar's max last written by visualProgressProperty; reset to 0 in each
    // updateProgressBar, so the pre-24 animation starts from an empty bar.
    private var progress = 0f

    // Ignores clicks that come within intervalMillis of the last accepted one.
    private class ThrottledClickListener(
        private val target: View,
        private val intervalMillis: Long,
        private val activity: GrowthValueActivity
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val now = System.currentTimeMillis()
            // A Checkable target skips the interval check; otherwise, with 800 ms, a click 500 ms
            // after the last accepted one is dropped.
            if (now - ClickUtil.getLastClickTime(target) > intervalMillis || target is Checkable) {
                // Only accepted clicks are recorded, so a burst of taps keeps measuring from the
                // first accepted one.
                ClickUtil.setLastClickTime(target, now)
                (target as TextView)
                // Resolves the redirect service through ARouter on each accepted click and opens
                // the VIP growth URL.
                val mall = ARouter.getInstance().navigation(IRedirect::class.java)
                mall.navigate(activity, GrowthUrls.INSTANCE.getVipGrowthUrl())
            }
        }
    }

    // Consumes all touches so the bar cannot be dragged by the user.
    private object TouchConsumer : View.OnTouchListener {
        /**
         * Returning true marks every event handled, so the ProgressBar never reacts to touches.
         */
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            return true
        }
    }

    // Built with this activity and returned from createPresenter, so the base class and loadAll
    // use the same instance.
    private val presenter = GrowthValuePresenter(this)

    override fun getLayoutResId(): Int = R.layout.growth_value_activity

    // Growth value needed for each ladder slot, indexed 0 to 3 like the view lists; filled from
    // levelInfo values in showValueDetail and read by updateProgressBar. Slots without a server
    // value keep their earlier value, initially 0.
    private val levelThresholds = longArrayOf(0, 0, 0, 0)
    // Parallel per-slot views: index i in each list is ladder slot i, matching the indexes from
    // getLevelIndex.
    private lateinit var valueIcons: List<ImageView>
    private lateinit var valueNames: List<TextView>
    private lateinit var valueNumbers: List<TextView>

    private lateinit var adapter: ValueQuestAdapter

    // Current growth value parsed from the detail response; clamped to 0 or more before the bar is
    // drawn.
    private var growthValue: Long = 0

    override fun createPresenter(): BasePresenter<GrowthValueActivity, GrowthRequester> {
        return presenter
    }

    // Level area, VIP area and next-level hint start hidden until the responses decide their
    // visibility.
    private fun initViews() {

        setActionBarTitle("成长值")
        setActionBarIconRes(R.drawable.action_bar_back)
        valueLevelArea.visibility = View.GONE
        valueVipArea.visibility = View.GONE
        valueNext.visibility = View.GONE
        valueBar.setOnTouchListener(TouchConsumer)
        valueIcons = listOf(
            valueLevel1, valueLevel2, valueLevel3, valueLevel4
        )
        valueNames = listOf(
            valueLevelName1, valueLevelName2, valueLevelName3, valueLevelName4
        )
        valueNumbers = listOf(
            valueLevelNumber1, valueLevelNumber2, valueLevelNumber3, valueLevelNumber4
        )
        // The info button accepts at most one tap per 800 ms.
        valueInfoButton.setOnClickListener(ThrottledClickListener(
            valueInfoButton,
            800L,
            this
        ))
        adapter = ValueQuestAdapter(this)
        valueQuest.adapter = adapter
        valueQuest.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A null item makes the tap do nothing.
                val data = adapter.getItem(position) as ValueQuest?
                data?.let {
                    val mall = ARouter.getInstance().navigation(IRedirect::class.java)
                    mall.navigate(
                        this@GrowthValueActivity,
                        it.url
                    )
                }
            }
        }
    }

    // Fills avatar and name from the locally stored account, then loads all remote data; with no
    // stored account only the remote load runs.
    private fun loadAccountInfo() {
        val account: QihooAccount? = AccountStorage.getAccount()
        if (account != null) {
            loadAvatar(account.getAvatorFlag(), account.getAvatorUrl())
            var nickName = account.getNickName()
            // The nickname falls back to the user name when it is null or empty.
            nickName = if (nickName.isNullOrEmpty()) account.getUserName() else account.getNickName()
            valueName.setText(nickName)
        }
        loadAll()
    }

    // Flag "1" forces the default avatar and ignores the URL; otherwise a non-empty URL is loaded
    // into a rounded target with the default avatar as placeholder and error image; with neither,
    // the view is left unchanged.
    private fun loadAvatar(flag: String?, avator: String?) {
        if (!TextUtils.isEmpty(flag) && "1" == flag) {
            valueHead.setImageResource(R.drawable.default_my_avatar)
        } else if (!TextUtils.isEmpty(avator)) {
            Glide.with(this as FragmentActivity)
                .asBitmap()
                .load(avator)
                .placeholder(R.drawable.default_my_avatar)
                .error(R.drawable.default_my_avatar)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(RoundedBitmapImageTarget(valueHead))
        }
    }

    private fun loadAll() {
        presenter.loadUserInfo()
        presenter.loadValueDetail()
        presenter.loadValueQuests()
    }

    fun showUserInfo(userInfo: UserInfo?) {
        // Loading is marked finished first, so a null body still clears the loading state and just
        // hides the level and VIP areas.
        setLoadState(0)
        if (userInfo == null) {
            valueLevelArea.visibility = View.GONE
            valueVipArea.visibility = View.GONE
        } else {
            // The level badge shows only when both name and icon URL exist; an unknown levelCode
            // falls back to slot 0's bundled icon as placeholder and error image.
            if (!TextUtils.isEmpty(userInfo.levelName) && !TextUtils.isEmpty(userInfo.levelIcon)) {
                valueLevelArea.visibility = View.VISIBLE
                val level = getLevelIndex(userInfo.levelCode)
                valueLevelName.text = userInfo.levelName
                Glide.with(this as FragmentActivity).asBitmap().load(userInfo.levelIcon)
                    .diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().placeholder(
                        LEVEL_ICONS[level]
                    )
                    .error(LEVEL_ICONS[level]).dontAnimate().into(valueLevelIcon)
            }
            // isVip is parsed as an integer and empty counts as 0; any value of 0 or less hides
            // the VIP area.
            val isVip = if (!TextUtils.isEmpty(userInfo.isVip)) userInfo.isVip!!.toInt() else 0
            valueVipArea.visibility = if (isVip <= 0) View.GONE else View.VISIBLE
            // Empty isGrown clears the hint's drawable; "0" picks the down arrow and any other
            // value the up arrow, drawn at intrinsic size on the left.
            if (TextUtils.isEmpty(userInfo.isGrown)) {
                valueNext.setCompoundDrawables(null, null, null, null)
            } else {
                val isGrown = if ("0" != userInfo.isGrown) R.drawable.vip_center_value_up else R.drawable.vip_center_value_down
                val drawable = ContextCompat.getDrawable(this, isGrown)
                valueNext.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
        }
    }

    fun showValueDetail(detail: ValueDetail?) {
        // A null detail shows bundled assets with slot 0 enlarged; in every case the bar is
        // redrawn at the end.
        if (detail == null) {
            highlightLevel(0)
        } else {
            val level = getLevelIndex(detail.curLevel)
            // The hint prefers fullGrowthText, then the formatted remaining amount when that is
            // non-empty and not "0", otherwise it is hidden.
            if (!TextUtils.isEmpty(detail.fullGrowthText)) {
                valueNext.text = detail.fullGrowthText
                valueNext.visibility = View.VISIBLE
            } else if (!TextUtils.isEmpty(detail.leftGrowthValue) && "0" != detail.leftGrowthValue) {
                valueNext.text = String.format("距离升级还需要%s成长值", detail.leftGrowthValue)
                valueNext.visibility = View.VISIBLE
            } else {
                valueNext.visibility = View.GONE
            }
            // Empty curGrowthValue counts as 0; otherwise the text is parsed with toLong.
            growthValue = if (!TextUtils.isEmpty(detail.curGrowthValue)) detail.curGrowthValue!!.toLong() else 0
            valueNumber.text = growthValue.toString()
            // Without levelInfo the ladder uses bundled icons, names and numbers with the current
            // level enlarged.
            if (detail.levelInfo == null || detail.levelInfo.isEmpty()) {
                highlightLevel(level)
            } else {
                var index = 0
                for (levelInfo in detail.levelInfo) {
                    val code = levelInfo.code
                    // An entry with an unknown code uses its position in the list as its slot, so
                    // the third entry with an unrecognized code fills slot 2.
                    val suitIndex = getLevelIndex(code, index)
                    // The current level gets maxIcon with the big bundled image as error fallback;
                    // other slots get icon with the small one.
                    val icon = if (level == suitIndex) {
                        levelInfo.maxIcon
                    } else {
                        levelInfo.icon
                    }
                    val placeholder = if (level == suitIndex) {
                        LEVEL_BIG_ICONS[suitIndex]
                    } else {
                        LEVEL_ICONS[suitIndex]
                    }
                    Glide.with(this as FragmentActivity)
                        .asBitmap()
                        .load(icon)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerInside()
                        .error(placeholder)
                        .dontAnimate().into(valueIcons[suitIndex])
                    // An empty title or value falls back to the bundled name or number for that
                    // slot.
                    val title = if (!TextUtils.isEmpty(levelInfo.title)) {
                        levelInfo.title
                    } else {
                        LEVEL_NAMES[suitIndex]
                    }
                    valueNames[suitIndex].text = title
                    val value = if (!TextUtils.isEmpty(levelInfo.value)) {
                        levelInfo.value
                    } else {
                        LEVEL_NUMBERS[suitIndex]
                    }
                    valueNumbers[suitIndex].text = value
                    // Only a non-empty value updates the threshold, so slots without one keep
                    // their earlier threshold.
                    if (!TextUtils.isEmpty(levelInfo.value)) {
                        levelThresholds[suitIndex] = levelInfo.value!!.toLong()
                    }
                    ++index
                }
            }
        }
        updateProgressBar()
    }

    // 0: loading finished, 1: network error
    fun setLoadState(state: Int) {
        // Any other state is ignored.
        when (state) {
            0 -> finishLoadingData()
            1 -> showNetworkError()
            else -> {
            }
        }
    }

    // Maps growthValue onto the bar in bands of 40 offset by 20. With thresholds 0, 1000, 5000,
    // 20000 and value 3000: level 1, ratio (3000-1000)/(5000-1000) = 0.5, progress 40 + 20 + 20 =
    // 80. Reaching slot 3 fills the bar to max.
    private fun updateProgressBar() {
        val realValue: Float
        progress = 0f
        val level: Int
        if (growthValue < 0) growthValue = 0

        // Highest level whose threshold the current value has reached
        level = (3 downTo 0).firstOrNull { growthValue >= levelThresholds[it] } ?: 0
        if (level == 3) {
            realValue = valueBar.max.toFloat()
        } else {

            val ratio = (growthValue - levelThresholds[level]).toFloat() / (levelThresholds[level + 1] - levelThresholds[level])
            realValue = level * 40 + ratio * 40 + 20

        }

        // API 24 and above animates natively; older versions animate a 0-to-1 fraction through
        // visualProgressProperty over 200 ms.
        if (Build.VERSION.SDK_INT >= 24) {
            valueBar.setProgress(realValue.toInt(), true)
        } else {
            // A max of 0 animates to 0 instead of dividing by zero.
            val target: Float = if (valueBar.max > 0) realValue / valueBar.max else 0f
            val animator = ObjectAnimator.ofFloat(valueBar, visualProgressProperty, target)
            animator.duration = 200
            animator.interpolator = DecelerateInterpolator()
            animator.start()
        }
    }

    fun initListener() {}

    override fun onPageReady() {
        super.onPageReady()
        loadAccountInfo()
    }

    override fun initView() {
        super.initView()
        initViews()
    }

    override fun initialize() {
        // Loads remote data without the account step; onPageReady also reaches loadAll through
        // loadAccountInfo.
        loadAll()
    }

    fun showQuests(quests: ValueQuests?) {
        val questList = quests?.data
        // A non-empty list replaces the adapter's contents; a null or empty list resets it with
        // true.
        if (null != questList && !questList.isEmpty()) {
            adapter.reset()
            adapter.addItems(questList)
        } else {
            adapter.reset(true)
        }
    }

    private fun updateLevelItem(index: Int, current: Boolean) {
        // Shows bundled assets for one slot, with the big icon when it is the current level.
        valueIcons[index].setImageResource(if (current) LEVEL_BIG_ICONS[index] else LEVEL_ICONS[index])
        valueNames[index].setText(LEVEL_NAMES[index])
        valueNumbers[index].setText(LEVEL_NUMBERS[index])
    }

    private fun highlightLevel(level: Int) {
        for (i in 0..3) {
            updateLevelItem(i, level == i)
        }
    }

    // Exposes bar progress as a 0-to-1 fraction for ObjectAnimator: set scales it by max, and get
    // returns the last fraction set or the 0 written by updateProgressBar.
    private inner class VisualProgressProperty : Property<ProgressBar, Float>(Float::class.java, "visual_progress") {
        override fun set(bar: ProgressBar, value: Float) {
            bar.progress = (bar.max * value).toInt()
            progress = value
        }

        override fun get(bar: ProgressBar): Float? {
            return progress
        }

    }

    companion object {
        /**
         * Server level codes mapped to ladder slots 0 to 3.
         */
        private val LEVEL_CODE_INDEX = mapOf(
            "1001" to 0,
            "2001" to 1,
            "3001" to 2,
            "4001" to 3
        )

        private val LEVEL_ICONS = intArrayOf(
            R.drawable.mine_level_icon_1,
            R.drawable.mine_level_icon_2,
            R.drawable.mine_level_icon_3,
            R.drawable.mine_level_icon_4
        )
        private val LEVEL_NAMES = arrayOf("青铜会员", "白银会员", "黄金会员", "钻石会员")
        private val LEVEL_NUMBERS = arrayOf("????", "????", "????", "????")
        private val LEVEL_BIG_ICONS = intArrayOf(
            R.drawable.mine_level_icon_big_1,
            R.drawable.mine_level_icon_big_2,
            R.drawable.mine_level_icon_big_3,
            R.drawable.mine_level_icon_big_4
        )

        fun getLevelIndex(code: String?, defaultIndex: Int = 0): Int {
            // A null or unknown code returns defaultIndex, which is 0 unless the caller passes
            // one.
            if (LEVEL_CODE_INDEX.containsKey(code)) {
                return LEVEL_CODE_INDEX[code]!!
            }
            return defaultIndex
        }
    }
}
