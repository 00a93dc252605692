package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;

/** The country a phone number is taken in until the user picks another. */
public class CountrySelectUtil {

    /** The country of the last phone login, else the default country code; 5 to 15 digits. */
    public static Country getDefaultCountry(Context context) {
        String code = new LastLoginCountrySaver(context).getData();
        if (TextUtils.isEmpty(code)) {
            code = ResourceReadUtils.getString(context, R.string.qihoo_accounts_default_country_code);
        }
        return new Country("", code, "\\s*[0-9]{5,15}", "");
    }

    /** The country list the server sent last (kept as it came), or "" before the first. */
    public static String getSharedprefrencesCounties(Context context) {
        return context.getSharedPreferences("qihoo_accounts_countries", Context.MODE_PRIVATE).getString("countries", "");
    }

    public static void setSharedprefrencesCounties(Context context, String countries) {
        context.getSharedPreferences("qihoo_accounts_countries", Context.MODE_PRIVATE).edit()
                .putString("countries", countries).apply();
    }
}
