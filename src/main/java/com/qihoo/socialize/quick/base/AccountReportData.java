/*
 * Adapts a JSONObject to AccountReport. toJson returns the object's string form, and a null object
 * fails at that point.
 */
package com.qihoo.socialize.quick.base;

import com.qihoo360.accounts.api.auth.AccountReport;

import org.json.JSONObject;

public class AccountReportData implements AccountReport {

    public AccountReportData(JSONObject jsonObject) {
        json = jsonObject;
    }

    private JSONObject json;

    @Override
    public String toJson() {
        return json.toString();
    }
}
