/*
 * Shows a list of countries with a lettered sidebar for jumping through it, and passes the tapped
 * country to a listener. The annotation names CountrySelectPresenter as this view's presenter. The
 * ICountrySelectView methods are the hooks that push countries and sidebar sections in after the
 * views exist. Content has to be set before it is refreshed: setAdapterCountries or
 * setSidebarSections replace the data, and the matching notify call makes the widget redraw.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.CountrySelectAdapter;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.CountrySelectPresenter;
import com.qihoo360.accounts.ui.base.v.ICountrySelectView;
import com.qihoo360.accounts.ui.widget.Sidebar;
import com.qihoo360.accounts.ui.widget.TitleBar;

import java.util.List;

@ViewPresenter(CountrySelectPresenter.class)
public class CountrySelectFragment extends ViewFragment implements ICountrySelectView {

    private View mRootView;

    private ListView mSelectCountryListView;
    private CountrySelectAdapter mAdapter;
    private Sidebar mSidebar;

    /**
     * Links the sidebar to the list and to its touch header. The sidebar starts with no sections
     * and the adapter with no countries, until the setters supply them.
     */
    private void initViews(Bundle savedInstanceState) {
        new TitleBar(this, mRootView, savedInstanceState).updateTitle(R.string.qihoo_accounts_select_countrys_top_title);

        mSelectCountryListView = (ListView) mRootView.findViewById(R.id.qihoo_accounts_select_country_list);
        mSidebar = (Sidebar) mRootView.findViewById(R.id.side_bar);
        mSidebar.setListView(mSelectCountryListView);
        mSidebar.setHeader((TextView) mRootView.findViewById(R.id.touch_char));
        mSidebar.setSections(null);

        mAdapter = new CountrySelectAdapter(mActivity, null);
        mSelectCountryListView.setAdapter(mAdapter);
    }


    @Override
    public void notifyCountryList() {
        // The adapter is null until onCreateView has run, so calls that arrive earlier are
        // dropped.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifySidebarSections() {
        if (mSidebar != null) {
            mSidebar.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is inflated once and then reused. On later calls it is first detached from its
        // old parent, because a view that still has a parent cannot be added to another container.
        // initViews still runs on every call, so a reused root gets a new title bar and a new,
        // empty adapter.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_country_select, container, false);
        } else {
            final ViewParent parent = mRootView.getParent();
            if (parent != null) {
                // remove from parent
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        initViews(savedInstanceState);

        return mRootView;
    }


    @Override
    public void setAdapterCountries(List<Country> countries) {
        if (mAdapter != null) {
            mAdapter.setCountries(countries);
        }
    }

    @Override
    public void setOnCountrySelectListener(final ICountrySelectView.OnCountrySelectListener l) {
        // This needs onCreateView to have run, because the list view is used directly here. The
        // adapter is read at click time, so a tapped position maps to the country held by
        // whichever adapter is current.
        mSelectCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (l != null) {
                    l.onCountrySelected(mAdapter.getItem(position));
                }
            }
        });

    }

    @Override
    public void setSidebarSections(List<String> sections) {
        if (mSidebar != null) {
            mSidebar.setSections(sections);
        }
    }

}
