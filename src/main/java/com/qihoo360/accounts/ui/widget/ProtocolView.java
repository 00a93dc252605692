package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;

/** The agreement line of a login page: a check box, and the licence and privacy links when the host gives them. */
public class ProtocolView {
    private final CheckBox mCheckBox;

    public ProtocolView(final ViewFragment fragment, View rootView, final String licenseUrl, final String privacyUrl) {
        mCheckBox = (CheckBox) rootView.findViewById(R.id.qihoo_accounts_protocol_checkbox);
        link(fragment, (TextView) rootView.findViewById(R.id.qihoo_accounts_protocol_license), licenseUrl);
        link(fragment, (TextView) rootView.findViewById(R.id.qihoo_accounts_protocol_privacy), privacyUrl);
    }

    /**
     * A carrier's one-tap page: the licence and privacy links, then the carrier's terms (urls[2]),
     * named by tip.
     */
    public ProtocolView(ViewFragment fragment, String tip, View rootView, String... urls) {
        this(fragment, rootView, urls[0], urls[1]);
        TextView carrier = (TextView) rootView.findViewById(R.id.qihoo_accounts_protocol_carrier);
        carrier.setText(tip);
        link(fragment, carrier, urls[2]);
    }

    private static void link(final ViewFragment fragment, final TextView view, final String url) {
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showView("qihoo_account_web_view",
                        WebViewPageHelper.generateBundle(view.getText().toString(), url));
            }
        });
    }

    public boolean isProtocolChecked() {
        return mCheckBox.isChecked();
    }
}
