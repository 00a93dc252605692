/*
 * Fills a row with links to the other login pages. updateView clears the row and inflates one text
 * item for each page except the current one, and a tap on an item passes that page's name to the
 * listener. setClickListener may be called before or after updateView, because the listener is
 * read only when a tap happens.
 */
package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.ILoginWayView;

/** The row of the other ways to log in under a login page (each a link to its page). */
public class QihooLoginWayView {
    /**
     * PAGES and NAMES are parallel arrays: NAMES[i] labels PAGES[i], so both must keep the same
     * length and order.
     */
    private static final String[] PAGES = {"qihoo_account_login_view", "qihoo_account_sms_phone_login_view",
            "qihoo_account_phone_pwd_login_view"};
    private static final int[] NAMES = {R.string.qihoo_accounts_login_way_account, R.string.qihoo_accounts_login_way_sms,
            R.string.qihoo_accounts_login_way_phone_pwd};

    private final ViewGroup mLayout;
    private ILoginWayView.ILoginWayClickListener mListener;

    public QihooLoginWayView(ViewFragment fragment, View rootView, Bundle args) {
        mLayout = (ViewGroup) rootView.findViewById(R.id.qihoo_accounts_login_way_layout);
    }

    public void setClickListener(ILoginWayView.ILoginWayClickListener listener) {
        mListener = listener;
    }

    /** Shows every way but the page's own. */
    public void updateView(String currentPage) {
        // Cleared first so that a repeated call replaces the entries instead of adding more.
        mLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mLayout.getContext());
        for (int i = 0; i < PAGES.length; i++) {
            final String page = PAGES[i];
            // Example: currentPage "qihoo_account_sms_phone_login_view" leaves the account and
            // phone-password links. A null or unknown name leaves all three.
            if (page.equals(currentPage)) {
                continue;
            }
            TextView way = (TextView) inflater.inflate(R.layout.qihoo_accounts_login_way_item, mLayout, false);
            way.setText(ResourceReadUtils.getString(mLayout.getContext(), NAMES[i]));
            way.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(page);
                    }
                }
            });
            mLayout.addView(way);
        }
    }
}
