/*
 * Inflates one row from qihoo_accounts_sec_way_item. update fills in its icon, label and value and
 * sets the tap action, and the caller adds getRootView to its container.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** One row of the security-ways page: the way's icon, its name and the address; a tap picks it. */
public class SecWayView {
    private final View mRootView;

    public SecWayView(Context context, ViewGroup container) {
        // The container only supplies layout parameters; the row is not attached until the caller
        // adds it.
        mRootView = LayoutInflater.from(context).inflate(R.layout.qihoo_accounts_sec_way_item, container, false);
    }

    public void update(int iconRes, String label, String value, final UserActionCallback listener) {
        ((ImageView) mRootView.findViewById(R.id.sec_way_icon)).setImageResource(iconRes);
        ((TextView) mRootView.findViewById(R.id.sec_way_label)).setText(label);
        ((TextView) mRootView.findViewById(R.id.sec_way_value)).setText(value);
        // Each update replaces the previous click listener. A null listener leaves a row whose tap
        // does nothing.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.call();
                }
            }
        });
    }

    public View getRootView() {
        return mRootView;
    }
}
