/*
 * Builds the one-tap login screen. It inflates the layout once, keeps the root view, and sets up
 * the title bar, the tip text, the auth input view and the login-way view. The presenters named in
 * the annotation then fill the screen through the view interfaces: the phone number, the protocol
 * links and the login click handler. `onCreateView` must run before any setter, because each
 * setter uses a widget field that `initViews` assigns.
 */
package com.qihoo.socialize.quick.ct;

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

/**
 * The presenters bound to this view. `CTLoginPresenter.onCreate` calls `setProtocolView`,
 * `setLoginButtonText` and `setLoginListener` on it, so those widgets must exist by then.
 */
@ViewPresenter({ CTLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class, LoginWayPresenter.class })
public class CTLoginFragment extends ViewFragment implements IAuthLoginView, ILoginWayView, IUMCLoginView {
    private AuthLoginInputView mAuthLoginInputView;
    private QihooLoginWayView mLoginWayView;
    private View mRootView;
    // This is the bundle `onCreateView` receives as savedInstanceState. It is shared with the
    // title bar and the login-way view.
    private Bundle mArgsBundle;

    private ProtocolView mProtocolView;
    private Button mLoginBtn;
    private TextView tvPhoneNumber;
    private TextView tvTips;

    private void initAccountLoginTV() {
        // Swaps the layout's tip text for the one-tap-specific string resource.
        tvTips = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_login_tips);
        tvTips.setText(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_umc_login_ct_tips));
    }

    private void initAuthView() {
        mAuthLoginInputView = new AuthLoginInputView(this, mRootView);
        mAuthLoginInputView.updateView("qihoo_account_umc_ct_login_view");
    }

    private void initLoginWay() {
        mLoginWayView = new QihooLoginWayView(this, mRootView, mArgsBundle);
        mLoginWayView.updateView("qihoo_account_umc_ct_login_view");
    }

    // Finds the login button and the phone-number text view, which the presenter setters use
    // later. `args` and `mArgsBundle` are the same object here because `onCreateView` assigns the
    // field before calling this method.
    private void initViews(Bundle args) {
        SpecialTitleBar specialTitleBar = new SpecialTitleBar(this, mRootView, args);
        specialTitleBar.updateSpecialTitle(mArgsBundle, "qihoo_accounts_umc_login_title", R.string.qihoo_accounts_umc_login);
        specialTitleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_accounts_umc_login_sub_title",
                R.string.qihoo_accounts_default_sub_title);
        specialTitleBar.updateLogo(args);
        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        tvPhoneNumber=(TextView)mRootView.findViewById(R.id.qihoo_accounts_umc_phone_number);
        initAccountLoginTV();
        initAuthView();
        initLoginWay();

    }

    @Override
    public IAuthListenerProcessor getAuthListener(String platform) {
        return new CtLoginItem().getProcessor();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Assigned first because `initViews` reads `mArgsBundle` for the titles and the login-way
        // view.
        mArgsBundle = savedInstanceState;

        // The root view is reused across calls. It is built only the first time. On later calls it
        // is detached from its old parent so the caller can attach it again without an
        // already-has-a-parent error.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_umc_login_view, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent vp = mRootView.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setAuthClickListener(IAuthClickListener authClickListener) {
        mAuthLoginInputView.setAuthClickListener(authClickListener);
    }

    @Override
    public void setClickListener(ILoginWayClickListener loginWayClickListener) {
        mLoginWayView.setClickListener(loginWayClickListener);
    }

    @Override
    public void setLoginButtonText(String phoneNumber) {
        tvPhoneNumber.setText(phoneNumber);
    }


    @Override
    public void setLoginListener(final UserActionCallback callback) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.call();
            }
        });
    }

    @Override
    public void setProtocolView(String... url) {
        String tip = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_umc_ct_login_license);
        mProtocolView=new ProtocolView(this,tip,mRootView,url);
    }
}
