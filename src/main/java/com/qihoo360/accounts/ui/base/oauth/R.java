package com.qihoo360.accounts.ui.base.oauth;

public final class R {

    private R() {}

    public static final class string {
        public static final int app_name = 2131689524;

        private string() {}
    }
}
