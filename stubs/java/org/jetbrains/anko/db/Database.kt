/*
 * Stand-in for Anko's SQLite helpers (org.jetbrains.anko:anko-sqlite), which no registry reached
 * here serves: only the members the app calls, over Android's own SQLite classes.
 */
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the database for each use block and closes it when the last open block ends.
 */
abstract class ManagedSQLiteOpenHelper(
    context: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int
) : SQLiteOpenHelper(context, name, factory, version) {
    private var openCount = 0

    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        openCount++
        try {
            return writableDatabase.f()
        } finally {
            if (--openCount == 0) {
                close()
            }
        }
    }
}

class SelectQueryBuilder(private val db: SQLiteDatabase, private val table: String) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    /**
     * Each `{name}` in the clause becomes a bound parameter with the value given for that name.
     */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val values = args.toMap()
        val bound = ArrayList<String>()
        selection = Regex("\\{([^}]+)\\}").replace(select) {
            bound.add(values.getValue(it.groupValues[1]).toString())
            "?"
        }
        selectionArgs = bound.toTypedArray()
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T {
        return db.query(table, null, selection, selectionArgs, null, null, null).use { it.f() }
    }
}

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val row = ContentValues()
    for ((key, value) in values) {
        when (value) {
            null -> row.putNull(key)
            is Int -> row.put(key, value)
            is Long -> row.put(key, value)
            is Double -> row.put(key, value)
            is Float -> row.put(key, value)
            is Boolean -> row.put(key, value)
            is ByteArray -> row.put(key, value)
            else -> row.put(key, value.toString())
        }
    }
    return insert(tableName, null, row)
}
