/*
 * Account input for the account/password page, built on InputLayout: the two overrides give the
 * ids of the edit text and its surrounding layout, and initView adds a delete button to the field
 * once the base setup has run. setLabelImage shows an optional picture before the field.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

/** The account field of the account/password login page. */
public class QihooAccountInputView extends InputLayout {

    public QihooAccountInputView(ViewFragment fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_zhang_hao;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_text_layout;
    }

    @Override
    protected void initView() {
        // Runs before the delete button is wired, so the wiring sees the views as the base class
        // left them.
        super.initView();
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText,
                mRootView.findViewById(R.id.qihoo_accounts_zhang_hao_del));
    }

    /** Shows a picture before the field (the e-mail pages' envelope). */
    public void setLabelImage(int resId) {
        ImageView label = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_zhang_hao_label);
        label.setImageResource(resId);
        label.setVisibility(View.VISIBLE);
    }
}
