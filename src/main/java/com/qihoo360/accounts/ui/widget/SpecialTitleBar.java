package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/** The title bar of a login page, with a subtitle and a logo; the host may set the texts in the arguments. */
public class SpecialTitleBar extends TitleBar {
    private final TextView mTitle;
    private final TextView mSubTitle;
    private final ImageView mLogo;

    public SpecialTitleBar(ViewFragment fragment, View rootView, Bundle bundle) {
        super(fragment, rootView, bundle);
        mTitle = (TextView) rootView.findViewById(R.id.qihoo_accounts_top_title);
        mSubTitle = (TextView) rootView.findViewById(R.id.qihoo_accounts_top_sub_title);
        mLogo = (ImageView) rootView.findViewById(R.id.qihoo_accounts_top_logo);
    }

    /** The title is the argument under key, or the default string. */
    public void updateSpecialTitle(Bundle bundle, String key, int defaultResId) {
        String title = bundle == null ? null : bundle.getString(key);
        mTitle.setText(TextUtils.isEmpty(title) ? ResourceReadUtils.getString(mTitle.getContext(), defaultResId) : title);
    }

    public void updateSpecialSubTitle(Bundle bundle, String key, int defaultResId) {
        String title = bundle == null ? null : bundle.getString(key);
        mSubTitle.setText(TextUtils.isEmpty(title) ? ResourceReadUtils.getString(mSubTitle.getContext(), defaultResId) : title);
    }

    /** The sub-title is the argument under key, or the text given. */
    public void updateSpecialSubTitle(Bundle bundle, String key, String defaultTitle) {
        String title = bundle == null ? null : bundle.getString(key);
        mSubTitle.setText(TextUtils.isEmpty(title) ? defaultTitle : title);
        mSubTitle.setVisibility(View.VISIBLE);
    }

    /** With no default, the sub-title shows only when the host names one. */
    public void updateSpecialSubTitle(Bundle bundle, String key) {
        String title = bundle == null ? null : bundle.getString(key);
        mSubTitle.setText(title);
        mSubTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** The logo shows when the host names one ("qihoo_account_full_page_title_logo_default"). */
    public void updateLogo(Bundle bundle) {
        int logo = bundle == null ? 0 : bundle.getInt("qihoo_account_full_page_title_logo_default", 0);
        if (logo != 0) {
            mLogo.setImageResource(logo);
            mLogo.setVisibility(View.VISIBLE);
        } else {
            mLogo.setVisibility(View.GONE);
        }
    }

    public String getSpecialTitle() {
        return mTitle.getText().toString();
    }
}
