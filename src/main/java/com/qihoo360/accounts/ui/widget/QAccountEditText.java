package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.qihoo360.accounts.QihooAccount;

/**
 * The account field: it offers the accounts logged in before on this device as the user types,
 * and, when asked, fills in the account of the last login.
 */
public class QAccountEditText extends AutoCompleteTextView {
    private static final String SP_NAME = "qihoo_accounts_last_login";
    private boolean mLoginStat;

    public QAccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }

    public void setHintText(int resId) {
        setHint(resId);
    }

    /** Whether a successful login remembers the account typed. */
    public void setLoginStatBoolean(boolean stat) {
        mLoginStat = stat;
    }

    /** A login succeeded with the account in the field. */
    public void statAccount() {
        if (mLoginStat) {
            getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putString("account", getText().toString().trim()).commit();
        }
    }

    public void showLastLoggedAccount(boolean show) {
        String last = getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("account", "");
        if (show && !last.isEmpty()) {
            setText(last);
            setSelection(last.length());
        }
    }

    /** The saved accounts hold the name typed in their qid. */
    public void updateSavedAccounts(QihooAccount[] accounts) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line);
        if (accounts != null) {
            for (QihooAccount account : accounts) {
                adapter.add(account.mQID);
            }
        }
        setAdapter(adapter);
    }
}
