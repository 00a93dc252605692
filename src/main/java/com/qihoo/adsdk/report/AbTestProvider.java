/*
 * Supplies an A/B-test user id and per-key test info as strings.
 */
package com.qihoo.adsdk.report;

import android.content.Context;

import org.json.JSONException;

public interface AbTestProvider {
    String getAbTestUserId(Context context);
    String getAbTestInfo(Context context, String key) throws JSONException;
}
