/*
 * Runs a dialog that picks an area in three steps (province, then city, then district), with each
 * list loaded from LocationDao. The preset areas passed to the constructor decide where the dialog
 * starts. Tapping a list entry moves one level down and updates the matching header tab; tapping a
 * tab moves back up to that level. All handlers read and write the shared fields level, areaList
 * and addressItem. Picking a district sends the filled AddressItem to the listener from
 * setOnAddressSelectedListener and closes the dialog, so the listener must be set before that tap.
 */
package com.qihoo.mall.address.selector

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.address.AddressApi
import com.qihoo.mall.address.R
import com.qihoo.mall.address.adapter.SelectAdapter
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.common.storage.dao.LocationDao
import com.qihoo.mall.data.address.AddressItem

/**
 * The constructor areas are optional presets, and null means that level has not been picked. The
 * item handler overwrites them as the user picks, and the district and city tab handlers read them
 * with !!.
 */
class AddressSelector(context: Context, private var province: LocationDao.AreaItem?, private var city: LocationDao.AreaItem?, private var district: LocationDao.AreaItem?): BaseSelectionDialog(context){
    /**
     * Sets which list is shown: 1 for provinces, 2 for cities, 3 for districts. The item handler
     * branches on it. It stays 0 only until prepareData runs.
     */
    private var level = 0
    /**
     * Holds the entries the adapter is showing. The level-2 branch indexes it by the tapped
     * position, so it must be replaced together with the adapter contents.
     */
    private var areaList: List<LocationDao.AreaItem>? = null
    /**
     * Collects the codes as each level is picked. The level-3 branch also sets detail, then passes
     * the item to the listener.
     */
    private var addressItem: AddressItem? = null
    private var adapter: SelectAdapter? = null
    private var listener: AddressSelectedListener? = null
    private val helper = AddressApi(context)

    /**
     * Called once with the collected AddressItem when a district is tapped.
     */
    interface AddressSelectedListener {
        fun onAddressSelected(data: AddressItem?)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.address_selector
    }

    override fun getTitle(): String {
        return "选择所在地区"
    }

    /**
     * Hides the base dialog's confirm button, because a district tap both reports the result and
     * dismisses the dialog.
     */
    override fun showConfirmButton(): Boolean {
        return false
    }

    /**
     * The order matters: initTabsAndList creates the adapter, prepareData fills it, and bindListeners
     * attaches the item listener to it. Calls made through adapter?. before it exists would do
     * nothing.
     */
    override fun initViews() {
        initTabsAndList()
        prepareData()
        bindListeners()
    }

    /**
     * Every tab starts bold, which is the unpicked look. Each preset shows its name, un-bolds its
     * tab and reveals the next tab. For example, with a province and city preset, both tabs show
     * names in normal weight and the district tab is visible and bold.
     */
    private fun initTabsAndList() {
        findViewById<TextView>(R.id.province).getPaint().setFakeBoldText(true)
        findViewById<TextView>(R.id.city).getPaint().setFakeBoldText(true)
        findViewById<TextView>(R.id.district).getPaint().setFakeBoldText(true)

        if (province != null) {
            findViewById<TextView>(R.id.province).getPaint().setFakeBoldText(false)
            findViewById<TextView>(R.id.province).setText(province!!.name)
            findViewById<TextView>(R.id.city).setVisibility(View.VISIBLE)
        }
        if (city != null) {
            findViewById<TextView>(R.id.city).getPaint().setFakeBoldText(false)
            findViewById<TextView>(R.id.city).setText(city!!.name)
            findViewById<TextView>(R.id.district).setVisibility(View.VISIBLE)
        }
        if (district != null) {
            findViewById<TextView>(R.id.district).setText(district!!.name)
            findViewById<TextView>(R.id.district).setVisibility(View.VISIBLE)
        }
        // Creates the adapter here, so prepareData and bindListeners find it already set.
        val lm = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(lm)
        adapter = SelectAdapter(getContext())
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    private fun prepareData() {

        // The deepest preset that has a child list wins. A city preset gives level 3 with that
        // city's districts, and a province-only preset gives level 2 with its cities. A district
        // preset only records the county code, so a full preset opens on the districts of its
        // city.
        addressItem = AddressItem()

        if (province != null) {
            level = 2
            areaList = LocationDao.getCitiesOfProvince(province!!.code)
            addressItem?.province = province!!.code
        }
        if (city != null) {
            level = 3
            areaList = LocationDao.getDistrictsOfCity(city!!.code)
            addressItem?.city = city!!.code
        }
        if (district != null) {
            addressItem?.county = district!!.code
        }

        // Drops back to all provinces at level 1 when no preset set a list, or when a lookup
        // returned null.
        if (areaList == null) {
            level = 1
            areaList = LocationDao.getAllProvinces()
        }

        // Clears the adapter and refills it, so it shows only the new areaList.
        adapter?.clearItems(false)
        adapter?.appendItems(areaList)
    }

    private fun bindListeners() {

        // Each tab handler accepts a tap only if more than 800 ms have passed since the last
        // accepted tap on that view, unless the view is Checkable. ClickUtil stores the time for
        // each view.
        run {
            val provinceView = findViewById<TextView>(R.id.province)
            provinceView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val nowTime = System.currentTimeMillis()
                    if (nowTime - ClickUtil.getLastClickTime(provinceView) > 800 || provinceView is Checkable) {
                        ClickUtil.setLastClickTime(provinceView, nowTime)

                        // Resets everything. All tabs go bold with the placeholder text, only the
                        // province tab stays visible, and the list shows all provinces again.
                        // Codes already in addressItem are kept until later picks overwrite them.
                        findViewById<TextView>(R.id.province).getPaint().setFakeBoldText(true)
                        findViewById<TextView>(R.id.city).getPaint().setFakeBoldText(true)
                        findViewById<TextView>(R.id.district).getPaint().setFakeBoldText(true)

                        findViewById<TextView>(R.id.province).setText("请选择")
                        findViewById<TextView>(R.id.city).setText("请选择")
                        findViewById<TextView>(R.id.district).setText("请选择")

                        findViewById<TextView>(R.id.province).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.city).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.district).setVisibility(View.GONE)

                        level = 1
                        areaList = LocationDao.getAllProvinces()
                        adapter?.clearItems(false)
                        adapter?.appendItems(areaList)
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                    }
                }
            })
        }

        run {
            val cityView = findViewById<TextView>(R.id.city)
            cityView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var nowTime = System.currentTimeMillis()
                    if (nowTime - ClickUtil.getLastClickTime(cityView) > 800 || cityView is Checkable) {
                        ClickUtil.setLastClickTime(cityView, nowTime)

                        // Keeps the province name and shows the city tab with the placeholder
                        // text, bold. The district tab is hidden.
                        findViewById<TextView>(R.id.province).getPaint().setFakeBoldText(false)
                        findViewById<TextView>(R.id.city).getPaint().setFakeBoldText(true)
                        findViewById<TextView>(R.id.district).getPaint().setFakeBoldText(true)

                        findViewById<TextView>(R.id.city).setText("请选择")
                        findViewById<TextView>(R.id.district).setText("请选择")

                        findViewById<TextView>(R.id.province).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.city).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.district).setVisibility(View.GONE)

                        level = 2
                        // Reads province!!, so this tap needs a province to have been picked or
                        // preset.
                        areaList = LocationDao.getCitiesOfProvince(province!!.code)
                        adapter?.clearItems(false)
                        adapter?.appendItems(areaList)
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                    }
                }
            })
        }

        run {
            val districtView = findViewById<TextView>(R.id.district)
            districtView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val nowTime = System.currentTimeMillis()
                    if (nowTime - ClickUtil.getLastClickTime(districtView) > 800 || districtView is Checkable) {
                        ClickUtil.setLastClickTime(districtView, nowTime)

                        findViewById<TextView>(R.id.province).getPaint().setFakeBoldText(false)
                        findViewById<TextView>(R.id.city).getPaint().setFakeBoldText(false)
                        findViewById<TextView>(R.id.district).getPaint().setFakeBoldText(true)

                        findViewById<TextView>(R.id.district).setText("请选择")

                        findViewById<TextView>(R.id.province).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.city).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.district).setVisibility(View.VISIBLE)

                        level = 3
                        // Reads city!!, so this tap needs a city to have been picked or preset.
                        areaList = LocationDao.getDistrictsOfCity(city!!.code)
                        adapter?.clearItems(false)
                        adapter?.appendItems(areaList)
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                    }
                }
            })
        }

        // Null entries are ignored. Levels 1 and 2 store the pick, go one level down and fall
        // through to the list refresh below. Level 3 finishes the dialog instead.
        adapter?.setOnItemClickListener(object : SelectAdapter.OnSelectListener {
            override fun onSelect(data: LocationDao.AreaItem?, position: Int) {
                if (data == null) {
                    return
                }
                when (level) {
                    1 -> {
                        province = data
                        level = 2
                        addressItem?.province = data!!.code
                        areaList = LocationDao.getCitiesOfProvince(data!!.code)
                        findViewById<TextView>(R.id.province).setText(data!!.name)
                        findViewById<TextView>(R.id.province).getPaint().setFakeBoldText(false)
                        findViewById<TextView>(R.id.city).setVisibility(View.VISIBLE)
                    }
                    2 -> {
                        city = data
                        level = 3
                        addressItem?.city = data!!.code
                        // Looks up the districts by the entry at the tapped position in the
                        // current list. This is the same area as data as long as the adapter and
                        // areaList are in step.
                        areaList = LocationDao.getDistrictsOfCity(areaList!![position].code)
                        findViewById<TextView>(R.id.city).setText(data!!.name)
                        findViewById<TextView>(R.id.city).getPaint().setFakeBoldText(false)
                        findViewById<TextView>(R.id.district).setVisibility(View.VISIBLE)
                    }
                    3 -> {
                        district = data
                        addressItem?.county = data!!.code
                        // Joins the three names with single spaces, such as "P C D". A missing
                        // province or city is formatted as the text null.
                        addressItem?.detail = String.format("%s %s %s", province?.name, city?.name, district?.name)
                        findViewById<TextView>(R.id.district).setText(data!!.name)
                        listener?.onAddressSelected(addressItem)
                        dismiss()
                        // Returns here so the list refresh below does not run on a dismissed
                        // dialog.
                        return
                    }
                }
                // Only levels 1 and 2 reach this point. It shows the new child list and scrolls
                // back to the top.
                adapter?.clearItems(false)
                adapter?.appendItems(areaList)
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
            }
        })
    }

    /**
     * Wraps the Kotlin function in the interface. Each call replaces the listener set before.
     */
    fun setOnAddressSelectedListener(listener: (AddressItem?) -> Unit) {
        this.listener = object : AddressSelectedListener {
            override fun onAddressSelected(data: AddressItem?) {
                listener.invoke(data)
            }
        }
    }

    companion object
}
