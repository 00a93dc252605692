/*
 * Parses one group object into its key and Country entries that carry that key as their initial;
 * parse appends, so two calls on one instance collect both groups' countries.
 */
package com.qihoo360.accounts.ui.base.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One letter's group of the server's country list:
 * {"key": "A", "countries": [{"name": .., "code": "+61", "pattern": ..}, ..]}.
 */
public class GroupCountry {
    private String mKey;
    private final List<Country> mCountries = new ArrayList<Country>();

    public void parse(JSONObject object) {
        mKey = object.optString("key");
        JSONArray countries = object.optJSONArray("countries");
        // A missing "countries" array leaves the list empty.
        for (int i = 0; countries != null && i < countries.length(); i++) {
            JSONObject country = countries.optJSONObject(i);
            // Missing name or code become "" via optString; a missing pattern gets a default of
            // optional leading whitespace and then 5 to 15 digits.
            mCountries.add(new Country(country.optString("name"), country.optString("code"),
                    country.optString("pattern", "\\s*[0-9]{5,15}"), mKey));
        }
    }

    public String getKey() {
        return mKey;
    }

    public List<Country> getCountries() {
        return mCountries;
    }
}
