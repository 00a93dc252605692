/*
 * Keeps a single string, the country code, under "country_code" in the file
 * "qihoo_accounts_last_login_country" through BasicLocalSaveInfo. convert and getSaveContent
 * return their argument unchanged, so the stored text and the value read back are the same.
 * CountrySelectUtil reads it with getData.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;

/** Saves the country code of the last phone login as it is. */
public class LastLoginCountrySaver extends BasicLocalSaveInfo<String> {
    private static final String SAVE_FILE_NAME = "qihoo_accounts_last_login_country";
    private static final String SAVER_KEY = "country_code";

    public LastLoginCountrySaver(Context context) {
        super(context, SAVE_FILE_NAME);
    }

    @Override
    protected String convert(String source) {
        return source;
    }

    @Override
    protected String getSaveContent(String obj) {
        return obj;
    }

    @Override
    protected String getSaveKey() {
        return SAVER_KEY;
    }
}
