package com.qihoo360.accounts.ui.tools;

import android.os.Bundle;

/** Which look the pages' alerts take, from the host's request params ("alert_ui_version"; 0 by default). */
public class AlertUiVersion {
    private static int sVersion = 0;

    public static void setAlertUiVersion(Bundle params) {
        sVersion = params == null ? 0 : params.getInt("alert_ui_version", 0);
    }

    public static int getAlertUiVersion() {
        return sVersion;
    }
}
