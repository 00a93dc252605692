/*
 * Screen for verifying the account through an emailed code. It shows the target email address and
 * a tip text, and provides a code input with a send action and a next button. `onCreateView`
 * builds the widgets once and reuses the view afterwards. Unlike the sibling screens, it does not
 * keep the bundle in a field. The presenter fills in the email and tips, registers the send and
 * next callbacks, and reads the code back through `getSmsCode`.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.p.VerifySecWayEmailPresenter;
import com.qihoo360.accounts.ui.base.v.IVerifySecWayEmailView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.EmailSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(VerifySecWayEmailPresenter.class)
public class VerifySecWayEmailFragment extends ViewFragment implements IVerifySecWayEmailView {

    private View mRootView;

    private EmailSmsCodeInputView mEmailCodeInputView;
    private Button mNextBtn;
    private TextView mTipsTV;
    private TextView mEmailTV;

    /**
     * The title here comes from a fixed string resource. The bundle is passed only to the
     * `TitleBar` constructor.
     */
    private void initViews(Bundle args) {
        TitleBar titleBar = new TitleBar(this, mRootView, args);
        titleBar.updateTitle(R.string.qihoo_accounts_sec_way_verify_title);

        mTipsTV = (TextView) mRootView.findViewById(R.id.verify_tips);
        mEmailTV = (TextView) mRootView.findViewById(R.id.selected_sec_way_email);

        mEmailCodeInputView = new EmailSmsCodeInputView(this, mRootView);
        // The hint is loaded through `ResourceReadUtils` and set on the code field after the
        // widget is constructed.
        mEmailCodeInputView.setInputEditTextHint(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_email_input_hint));
        mNextBtn = (Button) mRootView.findViewById(R.id.next_btn);

        // Pressing enter in the code field clicks the next button, so a keyboard submit runs the
        // callback from `setNextActoin`.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mNextBtn.performClick();
            }
        }, mEmailCodeInputView);
    }

    @Override
    public String getSmsCode() {
        return mEmailCodeInputView.getInputValue();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and initialised only once. On reuse, the cached view is removed
        // from its old parent so it can be attached again.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_verify_sec_way_email, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setNextActoin(final UserActionCallback callback) {
        // Each call replaces the earlier listener. A null callback leaves the button doing
        // nothing.
        mNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setSendSmsListener(UserActionCallback callback) {
        // The send action is attached to the code widget itself rather than to a separate button
        // on this screen.
        mEmailCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void setVerifyEmail(String email) {
        mEmailTV.setText(email);
    }

    @Override
    public void setVerifyEmailTips(String tips) {
        mTipsTV.setText(tips);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mEmailCodeInputView.showSmsCountdown120s();
    }


}
