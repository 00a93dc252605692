/*
 * Keeps a single string unchanged, since convert and getSaveContent both return their input, under
 * a fixed key in its own preferences file through BasicLocalSaveInfo.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;

public class LastLoginPlatformSaver extends BasicLocalSaveInfo<String> {
    public static final String SAVE_FILE_NAME = "b8c1d9da264643206fbf9e400330bf";
    private static final String SAVER_KEY = "c2qa0v26oe2fa1oq4vzisx7xw";

    public LastLoginPlatformSaver(Context context) {
        super(context, SAVE_FILE_NAME);
    }

    @Override
    protected String convert(String source) {
        return source;
    }

    /**
     * @Deprecated use {@link #getData()}
     */
    @Deprecated
    public String getLoginTypes() {
        // Same result as getData, including null when nothing or an empty string was saved.
        return getData();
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
