/*
 * Feeds the country picker's list from a list of Country entries. Group entries are drawn with the
 * heading layout, and the rest with the name-and-code layout. getItemViewType sorts positions the
 * same way getView does, so a recycled row is only reused for its own layout. The row count
 * follows the list on each call, and setCountries swaps the list and redraws.
 */
package com.qihoo360.accounts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.List;

/** The country picker's rows: a letter's heading, or a country with its calling code. */
public class CountrySelectAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Not final because setCountries replaces it; it may be null, which getCount reports as zero
     * rows.
     */
    private List<Country> mCountries;

    public CountrySelectAdapter(Context context, List<Country> countries) {
        mContext = context;
        mCountries = countries;
    }

    /** The list is read as it is when the rows are drawn: the caller fills it and notifies. */
    public void setCountries(List<Country> countries) {
        mCountries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so the list draws empty instead of failing in size().
        return mCountries == null ? 0 : mCountries.size();
    }

    @Override
    public Country getItem(int position) {
        return mCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1).
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headings are type 0 and countries type 1, so the convertView handed back for a position
        // was inflated from that type's layout, and the findViewById casts in getView find their
        // ids.
        return getItem(position).isGroup() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Country country = getItem(position);
        if (country.isGroup()) {
            if (convertView == null) {
                // Inflating against parent without attaching lets the row take layout params from
                // the list while the list adds the row itself.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.qihoo_accounts_country_group_item_view, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.qihoo_accounts_country_group_name)).setText(country.getCountryName());
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.qihoo_accounts_country_item_view, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.qihoo_accounts_country_name)).setText(country.getCountryName());
            ((TextView) convertView.findViewById(R.id.qihoo_accounts_country_code)).setText(country.getCountryCode());
        }
        return convertView;
    }
}
