/*
 * Shows a VIP savings statement: the account avatar and name, an optional remaining-days area, and
 * a list of savings rows. onPageReady sets up the action bar, the join button and the list
 * adapter, fills in user info from the stored account, and then asks the presenter to load. The
 * result comes back to showSaves, which turns each non-empty summary field into a row in a fixed
 * order and then appends the detail lines. Null data shows a network error instead.
 */
package com.qihoo.mall.saves

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.thirdparty.glide.RoundedBitmapImageTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.storage.AccountStorage

class VipSavesActivity : CommonActivity(){

    private var presenter = VipSavesPresenter(this)

    private lateinit var vipSavesAdapter : VipSavesAdapter

    private fun loadAvatar(flag : String?, url : String?) {
        // A flag of "1" forces the default avatar. Otherwise a non-empty URL is loaded as a
        // rounded bitmap, with the default avatar as placeholder and error image. If both are
        // empty, the view is left unchanged.
        if (!TextUtils.isEmpty(flag) && flag.equals("1")) {
            findViewById<ImageView>(R.id.savesHead).setImageResource(R.drawable.default_my_avatar)
        } else if (!TextUtils.isEmpty(url)) {
            Glide.with(this).asBitmap().load(url).placeholder(R.drawable.default_my_avatar).error(R.drawable.default_my_avatar).diskCacheStrategy(DiskCacheStrategy.DATA).into(RoundedBitmapImageTarget(findViewById(R.id.savesHead)))
        }
    }

    private fun refreshActionBar(){
        setActionBarTitle("省钱账单")
        setActionBarIconRes(R.drawable.action_bar_back)
        // Stays hidden until showSaves finds a remaining-days value.
        findViewById<LinearLayout>(R.id.savesInfoArea).visibility = View.GONE
        // Taps on the join button are accepted at most once every 800 ms.
        findViewById<RelativeLayout>(R.id.savesContinue).setOnClickListener(
            DebouncedClickListener(findViewById<RelativeLayout>(R.id.savesContinue), 800, this)
        )
        // showSaves uses this lateinit adapter, so it must be created before a load result
        // arrives.
        vipSavesAdapter = VipSavesAdapter(this)
        findViewById<ListView>(R.id.savesDetail).apply { adapter = vipSavesAdapter }
    }

    private fun initUserInfo(){
        // With no stored account, the name and avatar keep their layout defaults.
        AccountStorage.getAccount()?.apply {
            loadAvatar(avatorFlag, avatorUrl)
            // The nickname is shown when present, and the user name otherwise.
            if (nickName.isNullOrEmpty()) {
                findViewById<TextView>(R.id.savesName).text = userName
            } else {
                findViewById<TextView>(R.id.savesName).text = nickName
            }
        }
    }

    private fun loadSaves(){
        presenter.loadVipSaves()
    }

    fun showSaves(savesData: VipSaves?) {
        // Returns before finishLoadingData, so the error view replaces the content.
        if (savesData == null) {
            showNetworkError()
            return
        }
        finishLoadingData()
        if (!TextUtils.isEmpty(savesData.vipRemainDays)) {
            findViewById<LinearLayout>(R.id.savesInfoArea).visibility = View.VISIBLE
            findViewById<TextView>(R.id.savesInfo).text = savesData.vipRemainDays
        } else {
            findViewById<LinearLayout>(R.id.savesInfoArea).visibility = View.GONE
        }
        // Rows go in this order: start date, days, spending and savings, then the detail lines.
        val datas = mutableListOf<VipSavesAdapter.VipSaveInfo>()
        if (!TextUtils.isEmpty(savesData.vipStartDate)) {
            datas.add(VipSavesAdapter.VipSaveInfo(savesData.vipStartDate, "加入黑金会员"))
        }
        if (!TextUtils.isEmpty(savesData.vipDays)) {
            // The day count is placed inside strong and font markup, so "30" ends up wrapped in
            // those tags.
            val days = String.format("<strong><font color=\"#FF3333\">%s天</font></strong>", savesData.vipDays)
            datas.add(VipSavesAdapter.VipSaveInfo("已尊享黑金会员服务", days))
        }
        // This row needs both amounts; if only one is present, the row is dropped.
        if ((!TextUtils.isEmpty(savesData.consumeMoney) && !TextUtils.isEmpty(savesData.discountMoney))
        ) {
            val consumeCount = String.format("共计消费%s", savesData.consumeMoney)
            val saveCount = String.format("共节省<strong><font color=\"#FF3333\">%s</font></strong>", savesData.discountMoney)
            datas.add(VipSavesAdapter.VipSaveInfo(consumeCount, saveCount))
        }
        savesData.details?.apply {
            forEach { itemData ->
                datas.add(VipSavesAdapter.VipSaveInfo(itemData.desc, itemData.money))
            }
        }
        // With no rows the adapter keeps its previous items; otherwise its contents are replaced.
        if (!datas.isNullOrEmpty()) {
            vipSavesAdapter.reset()
            vipSavesAdapter.addItems(datas)
        }
    }

    fun initEvent() {

    }

    override fun onPageReady() {
        super.onPageReady()
        refreshActionBar()
        initUserInfo()
        loadSaves()
    }

    override fun initialize() {
        super.initialize()
        // This starts another load through the same presenter.
        loadSaves()
    }

    override fun createPresenter(): BasePresenter<VipSavesActivity, VipSavesLoader> {
        return presenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.saves_vip_activity
    }
}
