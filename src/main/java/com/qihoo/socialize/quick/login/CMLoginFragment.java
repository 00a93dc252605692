/*
 * Shows the one-tap login screen: a title bar, the phone number, a login button, a tips line, a
 * protocol line and other login ways, all found in one inflated layout. The presenters named in
 * the annotation drive it through the view interfaces it implements. They push text, protocol
 * links and click callbacks into widgets built in initViews. Each setter touches a widget created
 * during onCreateView, so presenters must call them only after the view exists.
 */
package com.qihoo.socialize.quick.login;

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

@ViewPresenter({CMLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class, LoginWayPresenter.class})
public class CMLoginFragment extends ViewFragment implements IAuthLoginView , ILoginWayView, IUMCLoginView{

    private AuthLoginInputView mAuthLoginInputView;

    private View mRootView;
    private Button mLoginBtn;
    private ProtocolView mProtocolView;
    private TextView tvPhoneNumber, tvTips;
    private QihooLoginWayView mLoginWayView;
    // The bundle handed to onCreateView, reused as the arguments for the title bar and the
    // login-way view.
    private Bundle mArgsBundle;

    private void initAccountLoginTV(){
        tvTips = (TextView) mRootView
                .findViewById(R.id.qihoo_accounts_umc_login_tips);
        tvTips.setText(ResourceReadUtils.getString(mActivity,
                R.string.qihoo_accounts_umc_login_cm_tips));
    }

    private void initAuthView(){
        mAuthLoginInputView = new AuthLoginInputView(this, mRootView);
        mAuthLoginInputView.updateView("qihoo_account_umc_cm_login_view");
    }

    private void initLoginWay(){
        mLoginWayView = new QihooLoginWayView(this, mRootView, mArgsBundle);
        mLoginWayView.updateView("qihoo_account_umc_cm_login_view");
    }

    // Needs mRootView inflated and mArgsBundle set first, since every widget is looked up in
    // mRootView and the title bar and login-way view read the bundle.
    private void initViews(Bundle savedInstanceState) {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView, savedInstanceState);
        titleBar.updateSpecialTitle(mArgsBundle, "qihoo_accounts_umc_login_title", R.string.qihoo_accounts_umc_login);
        titleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_accounts_umc_login_sub_title",
                R.string.qihoo_accounts_default_sub_title);
        titleBar.updateLogo(savedInstanceState);
        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        tvPhoneNumber = (TextView) mRootView
                .findViewById(R.id.qihoo_accounts_umc_phone_number);
        initAccountLoginTV();
        initAuthView();
        initLoginWay();
    }

    @Override
    public IAuthListenerProcessor getAuthListener(String type) {
        AuthProcessorFactory factory = new AuthProcessorFactory();
        return factory.getProcessor();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept. A later call returns the same tree, detached
        // from its old parent first, because a view that still has a parent cannot be added to
        // another container.
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_umc_login_view, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setAuthClickListener(IAuthClickListener authClickListener) {
        mAuthLoginInputView.setAuthClickListener(authClickListener);
    }

    @Override
    public void setClickListener(ILoginWayClickListener clickListener) {
        mLoginWayView.setClickListener(clickListener);
    }

    @Override
    public void setLoginButtonText(String loginButtonText) {
        tvPhoneNumber.setText(loginButtonText);
    }

    @Override
    public void setLoginListener(final UserActionCallback callback) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setProtocolView(String... protocols) {
        mProtocolView = new ProtocolView(this, ResourceReadUtils.getString(mActivity,
                R.string.qihoo_accounts_umc_cm_login_license), mRootView, protocols);
    }
}
