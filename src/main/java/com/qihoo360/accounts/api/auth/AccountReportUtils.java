package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.util.Log;

/**
 * Reports a failed step of a login way. The SDK names no server to send reports to, so a report is
 * recorded in the log only.
 */
public final class AccountReportUtils {
    private AccountReportUtils() {
    }

    public static void report(Context context, String platform, AccountReport report) {
        Log.w("AccountReport", platform + ": " + report.toJson());
    }
}
