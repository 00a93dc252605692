package com.qihoo360.accounts.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The accounts logged in on this device, newest first, kept as JSON in a named preferences file. */
public class DefaultLocalAccounts {
    private static final String KEY_ACCOUNTS = "accounts";
    private String mSpName = "accounts";

    public void setSpName(String name) {
        mSpName = name;
    }

    public QihooAccount[] getSavedAccounts(Context context) {
        List<QihooAccount> accounts = new ArrayList<QihooAccount>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                accounts.add(new QihooAccount(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // an unreadable list counts as empty
        }
        return accounts.toArray(new QihooAccount[0]);
    }

    /** Puts the account first; an earlier entry with the same qid goes. */
    public void addAccount(Context context, QihooAccount account) {
        JSONArray array = new JSONArray();
        array.put(account.toJSONObject());
        for (QihooAccount saved : getSavedAccounts(context)) {
            if (!saved.equals(account)) {
                array.put(saved.toJSONObject());
            }
        }
        prefs(context).edit().putString(KEY_ACCOUNTS, array.toString()).commit();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(mSpName, Context.MODE_PRIVATE);
    }
}
