/*
 * An immutable entry of the country list, either a country or a group heading, that can be passed
 * as a Parcelable. The heading constructor uses the letter as both name and initial, with an empty
 * code and pattern. List code can therefore show getCountryName for either kind and check isGroup
 * to choose the layout.
 */
package com.qihoo360.accounts.ui.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country or region for phone numbers: its name, its calling code ("+86"), the pattern a number
 * must match and its index letter; or, made from a letter alone, the heading of a group in the list.
 */
public class Country implements Parcelable {
    private final String mCountryName;
    private final String mCountryCode;
    private final String mPattern;
    private final String mInitial;
    private final boolean mGroup;

    public Country(String countryName, String countryCode, String pattern, String initial) {
        this(countryName, countryCode, pattern, initial, false);
    }

    public Country(String group) {
        // new Country("A") has name "A", initial "A", code "", pattern "" and is a group.
        this(group, "", "", group, true);
    }

    private Country(String countryName, String countryCode, String pattern, String initial, boolean group) {
        mCountryName = countryName;
        mCountryCode = countryCode;
        mPattern = pattern;
        mInitial = initial;
        mGroup = group;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getPattern() {
        return mPattern;
    }

    public boolean isGroup() {
        return mGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mCountryName);
        out.writeString(mCountryCode);
        out.writeString(mPattern);
        out.writeString(mInitial);
        // createFromParcel reads the five values back in this same order, so the two must change
        // together; the flag goes as int 1 or 0 and reads back as == 1.
        out.writeInt(mGroup ? 1 : 0);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() == 1);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
