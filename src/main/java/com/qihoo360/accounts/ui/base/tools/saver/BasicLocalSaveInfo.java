/*
 * Stores one value of type T as a string under a single key in a private SharedPreferences file.
 * Subclasses supply the key and both directions of the string conversion; saveData writes
 * synchronously and getData turns a missing or empty string into null before convert is ever
 * called.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class BasicLocalSaveInfo<T> {

    private SharedPreferences mSharedPreferences;
    private String mSaveFileName = null;

    public BasicLocalSaveInfo(Context context, String saveFileName) {
        mSaveFileName = saveFileName;
        mSharedPreferences = context.getSharedPreferences(mSaveFileName, Context.MODE_PRIVATE);
    }

    protected abstract T convert(String source);

    protected abstract String getSaveKey();

    protected abstract String getSaveContent(T obj);

    /**
     * save data to the file
     */

    public void saveData(T obj) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Each save overwrites the earlier value under the same key; if getSaveContent gives null
        // or an empty string, getData afterwards returns null.
        editor.putString(getSaveKey(), getSaveContent(obj));
        // commit writes before returning, so a new instance reading the same file right afterwards
        // sees the value.
        editor.commit();
    }

    /**
     * get the saved by save method
     */
    public T getData() {
        String realString = mSharedPreferences.getString(getSaveKey(), "");
        if (TextUtils.isEmpty(realString)) {
            return null;
        }
        T obj = convert(realString);
        return obj;
    }

    /**
     * clear the data
     */
    public void clearData() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // clear empties the whole preferences file, so any other keys stored under this file name
        // are removed too.
        editor.clear();
        editor.commit();
    }
}
