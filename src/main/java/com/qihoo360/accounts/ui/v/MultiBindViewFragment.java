/*
 * View half of the shared-number bind page, bound to MultiBindPresenter. It shows the server's
 * tips, runs the presenter's callback from the continue button, and reads the consent check box.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.MultiBindPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IMultiBindView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/** The server's notes on binding a number that other accounts share; going on needs the user's consent. */
@ViewPresenter(MultiBindPresenter.class)
public class MultiBindViewFragment extends ViewFragment implements IMultiBindView {
    /**
     * Re-inflated on every onCreateView, so tips and listeners set on an earlier view do not carry
     * over.
     */
    private View mRootView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mRootView = inflater.inflate(R.layout.view_fragment_multi_bind, container, false);
        new TitleBar(this, mRootView, args).updateTitle(R.string.qihoo_accounts_bind_phone_title);
        return mRootView;
    }

    @Override
    public void showPrompt(String tips) {
        ((TextView) mRootView.findViewById(R.id.multi_bind_tips)).setText(tips);
    }

    /**
     * callback must not be null; every tap invokes it without a check.
     */
    @Override
    public void onContinueButtonClick(final UserActionCallback callback) {
        mRootView.findViewById(R.id.multi_bind_continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public boolean isProtocolChecked() {
        // Reads the check box directly rather than through ProtocolView, so no licence or privacy
        // links are wired here.
        return ((CheckBox) mRootView.findViewById(R.id.qihoo_accounts_protocol_checkbox)).isChecked();
    }
}
