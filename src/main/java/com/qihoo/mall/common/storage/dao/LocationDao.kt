/*
 * LocationDao keeps a SQLite database of provinces, cities and districts in the app root
 * directory, copying a bundled raw resource into place whenever the file is absent. Every public
 * method first calls prepareHelper, which rebuilds the shared helper if the file has vanished,
 * then runs an Anko query inside helper.use and maps each row to an AreaItem. Cities and districts
 * point to their parent through a pcode column, so callers walk the hierarchy by code: province,
 * then cities, then districts. The insert and clear methods rewrite the tables row by row, and the
 * helper does no schema work of its own.
 */
package com.qihoo.mall.common.storage.dao

import android.database.sqlite.SQLiteDatabase
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.file.FileUtils2
import com.qihoo.mall.common.storage.CacheDirectories
import com.qihoo.mall.data.address.AddressCity
import com.qihoo.mall.data.address.AddressDistrict
import com.qihoo.mall.data.address.AddressProvince
import java.io.File
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

object LocationDao {

    /** The callers that read the object as LocationDao.instance. */
    val instance: LocationDao get() = this

    /**
     * Built when the object first loads; constructing the helper calls getDatabasePath, so the
     * resource copy happens before any query runs.
     */
    private var helper = LocationDbHelper.getInstance()

    private fun copyDefaultDatabase(file: File) {
        val inputStream = AppContext2.context.resources.openRawResource(R.raw.location)
        FileUtils2.copyToFile(inputStream, file)
    }

    private fun getDatabasePath(): String {
        // Must match the path built in prepareHelper, or the missing-file check would look at a
        // different file from the one the helper opened.
        val file = File("${CacheDirectories.getAppRootDir()}/$databaseName")
        if (!file.exists()) {
            // Copying only when absent keeps rows written by the insert methods across restarts
            // instead of overwriting them with the bundled data.
            this.copyDefaultDatabase(file)
        }
        return file.absolutePath
    }

    // Reopens the helper when the database file has gone missing
    private fun prepareHelper() {
        val file = File("${CacheDirectories.getAppRootDir()}/$databaseName")
        if (!file.exists()) {
            // The new helper's constructor calls getDatabasePath again, which copies the bundled
            // file back, so later queries see the default rows rather than an empty database.
            helper = LocationDbHelper.createInstance()
        }
    }

    /**
     * Matches the name exactly and returns only the first matching row, or null when nothing
     * matches.
     */
    fun findProvinceByName(province: String): AreaItem? {
        var item: AreaItem? = null
        prepareHelper()
        helper.use {
            // Anko replaces {name} with the value from the pair, so the argument is not pasted
            // into the SQL as raw text.
            select("province").whereArgs("name = {name}", "name" to province).exec {
                // On an empty cursor moveToFirst returns false, which leaves item null; rows after
                // the first are ignored.
                if (moveToFirst()) {
                    val id = getInt(getColumnIndex("id"))
                    val code = getInt(getColumnIndex("code"))
                    val name = getString(getColumnIndex("name"))
                    item = AreaItem(id, code, name)
                }
            }
        }
        return item
    }

    /**
     * Same single-row lookup as findProvinceByName, keyed on the numeric code column.
     */
    fun findProvinceByCode(provinceCode: Int): AreaItem? {
        var item: AreaItem? = null
        prepareHelper()
        helper.use {
            select("province").whereArgs("code = {code}", "code" to provinceCode).exec {
                if (moveToFirst()) {
                    val id = getInt(getColumnIndex("id"))
                    val code = getInt(getColumnIndex("code"))
                    val name = getString(getColumnIndex("name"))
                    item = AreaItem(id, code, name)
                }
            }
        }
        return item
    }

    /**
     * Looks up the city table by exact name; returns null when no row matches.
     */
    fun findCityByName(city: String): AreaItem? {
        var item: AreaItem? = null
        prepareHelper()
        helper.use {
            select("city").whereArgs("name = {name}", "name" to city).exec {
                if (moveToFirst()) {
                    val id = getInt(getColumnIndex("id"))
                    val code = getInt(getColumnIndex("code"))
                    val name = getString(getColumnIndex("name"))
                    item = AreaItem(id, code, name)
                }
            }
        }
        return item
    }

    /**
     * Looks up the city table by code; returns null when no row matches.
     */
    fun findCityByCode(cityCode: Int): AreaItem? {
        var item: AreaItem? = null
        prepareHelper()
        helper.use {
            select("city").whereArgs("code = {code}", "code" to cityCode).exec {
                if (moveToFirst()) {
                    val id = getInt(getColumnIndex("id"))
                    val code = getInt(getColumnIndex("code"))
                    val name = getString(getColumnIndex("name"))
                    item = AreaItem(id, code, name)
                }
            }
        }
        return item
    }

    /**
     * Looks up the district table by exact name; returns null when no row matches.
     */
    fun findDistrictByName(district: String): AreaItem? {
        var item: AreaItem? = null
        prepareHelper()
        helper.use {
            select("district").whereArgs("name = {name}", "name" to district).exec {
                if (moveToFirst()) {
                    val id = getInt(getColumnIndex("id"))
                    val code = getInt(getColumnIndex("code"))
                    val name = getString(getColumnIndex("name"))
                    item = AreaItem(id, code, name)
                }
            }
        }
        return item
    }

    /**
     * Looks up the district table by code; returns null when no row matches.
     */
    fun findDistrictByCode(districtCode: Int): AreaItem? {
        var item: AreaItem? = null
        prepareHelper()
        helper.use {
            select("district").whereArgs("code = {code}", "code" to districtCode).exec {
                if (moveToFirst()) {
                    val id = getInt(getColumnIndex("id"))
                    val code = getInt(getColumnIndex("code"))
                    val name = getString(getColumnIndex("name"))
                    item = AreaItem(id, code, name)
                }
            }
        }
        return item
    }

    fun getAllProvinces(): ArrayList<AreaItem> {
            val result = ArrayList<AreaItem>()
            prepareHelper()
            helper.use {
                select("province").exec {
                    // The cursor starts before the first row, so moveToNext reads row zero first;
                    // an empty table gives an empty list.
                    while (moveToNext()) {
                        val id = getInt(getColumnIndex("id"))
                        val code = getInt(getColumnIndex("code"))
                        val name = getString(getColumnIndex("name"))
                        result.add(AreaItem(id, code, name))
                    }
                }
            }
            return result
        }

    fun getCitiesOfProvince(provinceCode: Int): ArrayList<AreaItem> {
        val result = ArrayList<AreaItem>()
        prepareHelper()
        helper.use {
            // Cities belong to a province when their pcode equals that province's code, so a
            // province code from findProvinceByName can be passed straight in.
            select("city").whereArgs("pcode = {code}", "code" to provinceCode).exec {
                while (moveToNext()) {
                    val id = getInt(getColumnIndex("id"))
                    val code = getInt(getColumnIndex("code"))
                    val name = getString(getColumnIndex("name"))
                    result.add(AreaItem(id, code, name))
                }
            }
        }
        return result
    }

    fun getDistrictsOfCity(cityCode: Int): ArrayList<AreaItem> {
        val result = ArrayList<AreaItem>()
        prepareHelper()
        helper.use {
            // Districts link to cities through pcode in the same way that cities link to
            // provinces.
            select("district").whereArgs("pcode = {code}", "code" to cityCode).exec {
                while (moveToNext()) {
                    val id = getInt(getColumnIndex("id"))
                    val code = getInt(getColumnIndex("code"))
                    val name = getString(getColumnIndex("name"))
                    result.add(AreaItem(id, code, name))
                }
            }
        }
        return result
    }

    fun insertProvinces(allProvince: List<AddressProvince>) {
        prepareHelper()
        var id = 0
        // id is increased twice per item, once here and once after it is read in the insert, so
        // three items are stored with ids 1, 3 and 5.
        for (item in allProvince) {
            id++
            helper.use {
                insert("province", "id" to id++, "code" to item.code, "name" to item.name)
            }
        }
    }

    fun insertCities(allCities: List<AddressCity>) {
        prepareHelper()
        var id = 0
        for (item in allCities) {
            id++
            helper.use {
                insert("city", "id" to id++, "code" to item.code, "name" to item.name, "pcode" to item.pcode)
            }
        }
    }

    fun insertDistricts(allDistrict: List<AddressDistrict>) {
        prepareHelper()
        var id = 0
        for (item in allDistrict) {
            id++
            helper.use {
                insert("district", "id" to id++, "code" to item.code, "name" to item.name, "pcode" to item.pcode)
            }
        }
    }

    fun clearProvinces() {
        prepareHelper()
        helper.use {
            // Passing a null where clause deletes every row in the table, while the table itself
            // stays.
            delete("province", null, null)
        }
    }

    fun clearCities() {
        prepareHelper()
        helper.use {
            delete("city", null, null)
        }
    }

    fun clearDistricts() {
        prepareHelper()
        helper.use {
            delete("district", null, null)
        }
    }

    val databaseName: String
        get() = "location.db"

    /**
     * Passed to the helper; because onUpgrade is empty, changing this number does not alter any
     * table.
     */
    val databaseVersion: Int
        get() = 3

    /**
     * getDatabasePath runs while the superclass arguments are evaluated, so the file is present
     * before the helper opens it.
     */
    class LocationDbHelper : ManagedSQLiteOpenHelper(AppContext2.context, getDatabasePath(), null, databaseVersion) {

        companion object {

            /**
             * Volatile lets the unlocked read in getInstance see an instance that another thread
             * has fully built.
             */
            @Volatile
            private var sInstance: LocationDbHelper? = null

            /**
             * Double-checked locking: the lock is taken only while no instance exists, and the
             * second read stops two threads from each building one.
             */
            fun getInstance(): LocationDbHelper {
                var instance: LocationDbHelper? = sInstance
                if (instance == null) {
                    synchronized(this) {
                        instance = sInstance
                        if (instance == null) {
                            instance = LocationDbHelper()
                            sInstance = instance
                        }
                    }
                }
                return instance!!
            }

            /**
             * Always builds a new helper and stores it in sInstance, so later getInstance calls
             * return it instead of the old one.
             */
            fun createInstance(): LocationDbHelper {
                synchronized(this) {
                    val result = LocationDbHelper()
                    sInstance = result
                    return result
                }
            }
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        }

        /**
         * No tables are created here; queries rely on the tables already present in the file that
         * getDatabasePath copies.
         */
        override fun onCreate(db: SQLiteDatabase?) {
        }

    }

    /**
     * id is private but still takes part in equality, so two items with the same code and name but
     * different ids are not equal.
     */
    class AreaItem(private val id: Int, val code: Int, val name: String) {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is AreaItem && id == other.id && code == other.code && name == other.name)
        }

        override fun hashCode(): Int {
            // For id 1, code 11 and name "a" (hash 97) this gives (31 + 11) * 31 + 97 = 1399.
            return ((id * 31) + code) * 31 + name.hashCode()
        }

        override fun toString(): String {
            // Returns only the name, so showing an item as text prints just its name.
            return name
        }
    }
}
