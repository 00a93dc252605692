package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.List;

/** The country list, grouped by letter, with a side bar of the letters. */
public interface ICountrySelectView {
    void notifyCountryList();

    void notifySidebarSections();

    void setAdapterCountries(List<Country> countries);

    void setOnCountrySelectListener(OnCountrySelectListener listener);

    void setSidebarSections(List<String> sections);

    interface OnCountrySelectListener {
        void onCountrySelected(Country country);
    }
}
