/*
 * Builds the quick-login screen once and then reuses it. The first onCreateView inflates the
 * layout and wires the title bar, tips text, auth input view and login-way chooser. Later calls
 * return the same root view after detaching it from any old parent. The presenters listed in
 * @ViewPresenter drive the screen through the view interfaces: they push the phone-number text,
 * protocol links and click callbacks, and ask getAuthListener for the processor that builds the
 * auth listener. Every setter uses a field created in initViews, so none may be called before
 * onCreateView has built the view.
 */
package com.qihoo.socialize.quick.res;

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
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.ILoginWayView;
import com.qihoo360.accounts.ui.base.v.IUMCLoginView;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QihooLoginWayView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter({CULoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class, LoginWayPresenter.class})
public class CULoginFragment extends ViewFragment implements IAuthLoginView, ILoginWayView, IUMCLoginView {

    // Replaced on every onCreateView call, but the title bar and login-way view built on the first
    // call keep the bundle they were created with.
    private Bundle mArgsBundle;
    private QihooLoginWayView mLoginWayView;
    private AuthLoginInputView mAuthLoginInputView;
    private TextView tvTips;
    private Button mLoginBtn;
    private ProtocolView mProtocolView;
    private TextView tvPhoneNumber;

    // Inflated only once and kept across onCreateView calls, so every widget field here points
    // into this single view tree.
    private View mRootView;

    // Needs mRootView already inflated; the tips text is read from a string resource with
    // mActivity as context.
    private void initAccountLoginTV() {
        tvTips = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_login_tips);
        tvTips.setText(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_umc_login_cu_tips));
    }

    /**
     * 初始化手机接口登录界面
     */
    private void initAuthView() {
        mAuthLoginInputView = new AuthLoginInputView(this, mRootView);
        mAuthLoginInputView.updateView("qihoo_account_umc_cu_login_view");
    }

    /**
     * 初始化登录方式选择
     */
    private void initLoginWay() {
        mLoginWayView = new QihooLoginWayView(this, mRootView, mArgsBundle);
        mLoginWayView.updateView("qihoo_account_umc_cu_login_view");
    }

    // args and mArgsBundle are the same bundle here, because onCreateView stores args just before
    // calling this method.
    private void initViews(Bundle args) {
        // 标题栏显示处理
        SpecialTitleBar mSpecialTitleBar = new SpecialTitleBar(this, mRootView, args);
        mSpecialTitleBar.updateSpecialTitle(mArgsBundle, "qihoo_accounts_umc_login_title",
                R.string.qihoo_accounts_umc_login);
        mSpecialTitleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_accounts_umc_login_sub_title",
                R.string.qihoo_accounts_default_sub_title);
        mSpecialTitleBar.updateLogo(args);

        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        tvPhoneNumber = mRootView.findViewById(R.id.qihoo_accounts_umc_phone_number);

        // These three helpers look up children of mRootView, so they must run after the inflate in
        // onCreateView and before any presenter setter.
        initAccountLoginTV();
        initAuthView();
        initLoginWay();
    }

    @Override
    public IAuthListenerProcessor getAuthListener(String platformName) {
        // platformName is ignored; each call returns a new processor, and that processor creates
        // CuAuthListener instances.
        return new CuPassiveLoginItem().getProcessor();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mArgsBundle = args;
        // Only the first call inflates and initialises; later calls skip initViews, so texts and
        // listeners set earlier stay on the reused widgets.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_umc_login_view, container, false);
            initViews(args);
        } else {
            // A view can have only one parent, so it is removed from the old container before the
            // caller attaches it again.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        mAuthLoginInputView.setAuthClickListener(listener);
    }

    @Override
    public void setClickListener(ILoginWayClickListener listener) {
        mLoginWayView.setClickListener(listener);
    }

    @Override
    public void setLoginButtonText(String text) {
        // The text goes to the phone-number TextView, not to mLoginBtn; the presenter passes the
        // phone number from its arguments here.
        tvPhoneNumber.setText(text);
    }

    @Override
    public void setProtocolView(String... urls) {
        // Each call builds a new ProtocolView over the root view, with the license string resource
        // and the URLs in the order the presenter gives them.
        mProtocolView = new ProtocolView(this, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_umc_cu_login_license), mRootView, urls);
    }

    @Override
    public void setLoginListener(UserActionCallback userActionCallback) {
        // Each call replaces any earlier click listener, so only the latest callback runs when the
        // button is clicked.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userActionCallback.call();
            }
        });
    }
}
