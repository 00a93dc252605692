/*
 * Wraps one named private SharedPreferences file with typed getters and setters. The preferences
 * are fetched lazily through AppContext2.context on first use, so that context must be set before
 * the first read or write, not before construction. Every write applies its edit and also commits
 * it when isCommitOnWrite is true.
 */
package com.qihoo.frame.storage

import android.content.Context
import android.content.SharedPreferences
import com.qihoo.frame.utils.context.AppContext2

open class PreferenceStore(name: String) {

    private val preferencesLazy: Lazy<SharedPreferences>

    private val preferences: SharedPreferences
        get() = preferencesLazy.value

    /**
     * Subclasses override this to add a synchronous commit after each apply.
     */
    open val isCommitOnWrite: Boolean = false

    init {
        this.preferencesLazy = lazy {
            AppContext2.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }

    open fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    open fun getString(key: String, defaultValue: String): String {
        // A stored null still yields defaultValue.
        return preferences.getString(key, defaultValue) ?: defaultValue
    }

    open fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    /**
     * Removes every stored key one at a time, and leaves an empty store untouched.
     */
    fun clear() {
        val map = preferences.all
        if (map != null && !map.isEmpty()) {
            val editor = preferences.edit()
            for ((key) in map) {
                editor.remove(key).apply()
            }
            if (isCommitOnWrite) {
                editor.commit()
            }
        }
    }

    open fun putInt(key: String, value: Int) {
        val editor = preferences.edit()
        editor.putInt(key, value)
        editor.apply()
        if (isCommitOnWrite) {
            editor.commit()
        }
    }

    open fun putString(key: String, value: String) {
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
        if (isCommitOnWrite) {
            editor.commit()
        }
    }

    open fun putBoolean(key: String, value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
        if (isCommitOnWrite) {
            editor.commit()
        }
    }
}
