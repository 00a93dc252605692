/*
 * Checks whether the address tables need reloading, and reloads them when they do.
 * requestDbVersion asks the server for a version number, and checkVersion compares that number
 * with the one saved in AppStorage and with LocationDao.databaseVersion. When a reload is due,
 * requestLocationData downloads a LocationDB. saveLocationData then runs on a background thread:
 * it clears the three tables, rebuilds the province, city and district rows from the name map and
 * the nested code structure, and inserts them. Each branch that finishes without throwing posts
 * IndexEvent(0), whether or not anything changed.
 */
package com.qihoo.mall.common.address

import android.app.Activity
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.utils.toast.ToastUtil
import com.qihoo.frame.utils.util.ThreadUtils2
import com.qihoo.mall.common.event.IndexEvent
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.common.storage.dao.LocationDao
import com.qihoo.mall.data.address.AddressCity
import com.qihoo.mall.data.address.AddressDistrict
import com.qihoo.mall.data.address.AddressProvince
import com.qihoo.mall.data.address.LocationDB
import org.greenrobot.eventbus.EventBus
import java.util.Collections

/**
 * Compares the server's address database version with the local one and, when the
 * server has a newer one, reloads the province, city and district tables.
 */
class AddressDbUpdater(
    private val activity: Activity,
    private val showProgress: Boolean
) {

    /**
     * checkVersion replaces this with the server's number, and it is written to AppStorage only
     * after the new rows are inserted.
     */
    private var dbVersion = 3

    /**
     * Makes one province for each top-level key of structure, named by looking that code up in
     * names; a code missing from names gives a null name.
     */
    private fun buildProvinces(
        names: Map<String, String>,
        structure: Map<String, Map<String, List<String>>>
    ): List<AddressProvince> {
        val provinces = ArrayList<AddressProvince>()
        for ((code, cityMap) in structure) {
            val item = AddressProvince()
            item.code = code
            item.name = names[code]
            provinces.add(item)
        }
        return provinces
    }

    /**
     * Example: with 3 saved and 5 from the server, neither early return fires, so the download
     * starts only if LocationDao.databaseVersion is below 5. A value of -1 skips the reload.
     */
    private fun checkVersion(newVersion: Int) {
        dbVersion = newVersion
        val older = AppStorage.getAddressDbVersion()
        Logger2.instance
            .error("DBVersion", "older:" + older + "===new:" + dbVersion)
        if (dbVersion == older) {
            postUpdateEvent()
            return
        }
        if (dbVersion == -1) {
            postUpdateEvent()
            return
        }
        if (LocationDao.databaseVersion < dbVersion) {
            requestLocationData()
        } else {
            postUpdateEvent()
        }
    }

    /**
     * The toast is skipped when the activity is finishing or showProgress is false; the database
     * work runs through ThreadUtils2 off the calling thread.
     */
    private fun saveLocationDataAsync(db: LocationDB?) {
        if (!activity.isFinishing() && showProgress) {
            ToastUtil.show(activity, "正在更新地址数据库，请稍候！")
        }
        ThreadUtils2.runOnBackground(object : Runnable {
            override fun run() {
                saveLocationData(db)
            }
        })
    }

    /**
     * Makes one city for each second-level key, with pcode set to the top-level key it sits under.
     */
    private fun buildCities(
        names: Map<String, String>,
        structure: Map<String, Map<String, List<String>>>
    ): List<AddressCity> {
        val cities = ArrayList<AddressCity>()
        for ((province, cityMap) in structure) {
            for ((code, districts) in cityMap) {
                val item = AddressCity()
                item.code = code
                item.name = names[code]
                item.pcode = province
                cities.add(item)
            }
        }
        return cities
    }

    /**
     * A failed download still posts the update event; a successful one hands the data, which may
     * be null, to the background save.
     */
    private fun requestLocationData() {
        SimpleRequest.Builder(activity, LocationDB::class.java, null)
            .setUrl(AddressVersionUrls.INSTANCE.getAddressJsUrl())
            .setCallback(object : ResponseCallback<LocationDB?> {
                override fun onError(httpError: HttpError) {
                    postUpdateEvent()
                }

                override fun onSuccess(result: SimpleResult<LocationDB?>) {
                    saveLocationDataAsync(result.data)
                }
            })
            .build()
    }

    /**
     * Null data leaves the tables untouched. The version is saved only after all three inserts, so
     * an exception partway through leaves the old version in AppStorage.
     */
    private fun saveLocationData(db: LocationDB?) {
        if (db == null) {
            postUpdateEvent()
            return
        }
        val names = db.addressName
        val structure = db.addressStructure
        LocationDao.clearProvinces()
        LocationDao.clearCities()
        LocationDao.clearDistricts()
        val provinces = buildProvinces(names, structure)
        val cities = buildCities(names, structure)
        val districts = buildDistricts(names, structure)
        // Each list is sorted by its row type's natural ordering before it is inserted.
        Collections.sort(provinces)
        Collections.sort(cities)
        Collections.sort(districts)
        LocationDao.insertProvinces(provinces)
        LocationDao.insertCities(cities)
        LocationDao.insertDistricts(districts)
        AppStorage.setAddressDbVersion(dbVersion)
        postUpdateEvent()
        Logger2.instance.error("DBVersion", "update finish")
    }

    /**
     * Makes one district for each code in each inner list, with pcode set to the second-level key
     * that list belongs to.
     */
    private fun buildDistricts(
        names: Map<String, String>,
        structure: Map<String, Map<String, List<String>>>
    ): List<AddressDistrict> {
        val districts = ArrayList<AddressDistrict>()
        for ((city, cityMap) in structure) {
            for ((province, districtList) in cityMap) {
                for (code in districtList) {
                    val item = AddressDistrict()
                    item.code = code
                    item.name = names[code]
                    item.pcode = province
                    districts.add(item)
                }
            }
        }
        return districts
    }

    private fun postUpdateEvent() {
        EventBus.getDefault().post(IndexEvent(0))
    }

    /**
     * The version is read as a boxed Int under the "version" data key; missing data becomes -1,
     * which checkVersion treats as nothing to update.
     */
    fun requestDbVersion() {
        SimpleRequest.Builder(activity, Int::class.javaObjectType, null)
            .setUrl(AddressVersionUrls.INSTANCE.getAddrVersionUrl())
            .setDataKey("version")
            .setCallback(object : ResponseCallback<Int?> {
                override fun onError(httpError: HttpError) {
                    postUpdateEvent()
                }

                override fun onSuccess(result: SimpleResult<Int?>) {
                    val version = result.data
                    checkVersion(version ?: -1)
                }
            })
            .buildPost()
    }
}
