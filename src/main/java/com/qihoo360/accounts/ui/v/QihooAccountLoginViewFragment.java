/*
 * Builds the screen for logging in with an account name and a password, with an optional captcha.
 * The getters and setters of the three view interfaces it implements are the only link to the
 * presenters named in the annotation: the getters read the typed values, and the setters attach
 * callbacks for login, captcha refresh, auth entries and login-way clicks. The root view is
 * inflated once in onCreateView and then reused. Every widget field stays null until initViews has
 * run, so none of the interface methods may be called before the first onCreateView.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.QihooAccountLoginPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.v.IAccountLoginView;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.ILoginWayView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QAccountEditText;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;
import com.qihoo360.accounts.ui.widget.QihooLoginWayView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

/**
 * @Description: 账号名密码登陆页面
 */
@ViewPresenter({ QihooAccountLoginPresenter.class,
        AuthLoginByAutoCompleteInfoPresenter.class,
        LoginWayPresenter.class })
public class QihooAccountLoginViewFragment extends ViewFragment
        implements IAccountLoginView, IAuthLoginView, ILoginWayView {

    // Inflated on the first onCreateView only; later calls return this same instance, so typed
    // text and widget state survive a switch away and back.
    private View mRootView;

    private QihooAccountInputView mAccountInputView;
    private PasswordInputView mPasswordInputView;
    private CaptchaInputView mCaptchaInputView;
    private AuthLoginInputView mAuthLoginInputView;
    private View mLoginBtn;
    private TextView mRegisterLinkTV;
    private ProtocolView mProtocolView;
    private QAccountEditText mQAccountEdit;
    private QihooLoginWayView mLoginWayView;
    // Replaced on every onCreateView; click handlers read it when clicked, so they forward the
    // newest args rather than those seen when the widgets were built.
    private Bundle mArgsBundle;

    // Each getter reads a widget built in initViews; calling one before the first onCreateView
    // throws a NullPointerException.
    @Override
    public String getAccount() {
        return mAccountInputView.getInputValue();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public String getPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Stored before the branch so a reused view still hands the new args to later clicks,
        // though titles and URLs keep the values from the first call.
        mArgsBundle = args;
        if (mRootView == null) {
            // 视图未初始化，则初始化并显示第一屏
            mRootView = inflater.inflate(R.layout.view_fragment_qihoo_account_login_view, container, false);
            initViews(args);
        } else {
            // 视图已经初始化，则移除已有的parent，因为可能存在多次切换出来的情况
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onLoginSuccess() {
        mQAccountEdit.statAccount();
    }

    @Override
    public void setAccount(String account) {
        mAccountInputView.setInputValue(account);
    }

    @Override
    public void setAuthClickListener(IAuthLoginView.IAuthClickListener listener) {
        mAuthLoginInputView.setAuthClickListener(listener);
    }
    
    @Override
    public void setClickListener(ILoginWayClickListener listener) {
        mLoginWayView.setClickListener(listener);
    }

    @Override
    public void setLoginBtnOnClickListener(UserActionCallback loginClickListener) {
        // A new listener replaces the earlier one; a null callback turns the click into a no-op
        // instead of a crash.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginClickListener != null) {
                    loginClickListener.call();
                }
            }
        });
    }

    @Override
    public void setPassword(String pwd) {
        mPasswordInputView.setInputValue(pwd);
    }

    @Override
    public void showCaptcha(Bitmap captchaBitmap, UserActionCallback reCaptchaClickListener) {
        // The bitmap and the refresh action are set together, so every new captcha also rebinds
        // its refresh callback.
        mCaptchaInputView.showCaptcha(captchaBitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaClickListener);
    }

    @Override
    public void showLastLoggedAccount(boolean showLastLoggedAccountIfNotEmpty) {
        // The edit box may fill in the last account first; focus moves to the password field only
        // when the box then holds text, so the user can type the password at once, and an empty
        // box leaves focus where it was.
        mQAccountEdit.showLastLoggedAccount(showLastLoggedAccountIfNotEmpty);
        String account = mQAccountEdit.getText().toString();
        if (!TextUtils.isEmpty(account)) {
            EditTextUtil.setViewFocus((mPasswordInputView.getInputEditText()));
        }
    }

    @Override
    public void updateSavedAccounts(QihooAccount[] savedAccounts) {
        mQAccountEdit.updateSavedAccounts(savedAccounts);
    }

    private void initLoginWay() {
        // Needs mRootView to be inflated already, which holds because only initViews calls this
        // method.
        mLoginWayView = new QihooLoginWayView(this, mRootView, mArgsBundle);
        mLoginWayView.updateView("qihoo_account_login_view");
    }

    private void initViews(Bundle args) {
        // The title and subtitle are taken from the given args key when present, with the named
        // string resource as the fallback.
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView, args);
        titleBar.updateSpecialTitle(mArgsBundle, "qihoo_accounts_account_login_title", R.string.qihoo_accounts_login_top_title);
        titleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_accounts_account_login_sub_title", R.string.qihoo_accounts_default_sub_title);
        titleBar.updateLogo(args);
        
        // A tap on any blank part of the root hides the soft keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideSoftInput(mActivity, mRootView);
            }
        });

        mQAccountEdit = (QAccountEditText) mRootView.findViewById(R.id.qihoo_accounts_zhang_hao);
        // 适配下拉账号信息下拉框长短问题
        final View textLayout = mRootView.findViewById(R.id.qihoo_accounts_text_layout);
        // Before the first layout the measured width is 0, so the listener returns true to let
        // drawing go on and tries again on the next frame; once the width is known, the drop-down
        // is sized to the text row and the listener removes itself, so it runs only once.
        textLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (textLayout.getMeasuredWidth() == 0)
                    return true;

                mQAccountEdit.setDropDownWidth(textLayout.getMeasuredWidth());
                mQAccountEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        boolean loginFlag = false;
        // The resource string is split on a literal '|', escaped because split takes a regex; if
        // any piece occurs inside the special title, the general hint is used. For example, pieces
        // "A" and "B" with the title "Sign in via B" set loginFlag, while an empty piece matches
        // every title.
        String[] con_loginList = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_comp).split("\\|");
        String specialTitle = titleBar.getSpecialTitle();
        int count = con_loginList.length;
        for (int i = 0; i < count; i++) {
            String loginName = con_loginList[i];
            if (specialTitle.contains(loginName)) {
                loginFlag = true;
                break;
            }
        }
        if (!loginFlag) {
            mQAccountEdit.setHintText(R.string.qihoo_accounts_login_account_360_hint);
        } else {
            mQAccountEdit.setHintText(R.string.qihoo_accounts_login_account_hint);
        }
        mQAccountEdit.setLoginStatBoolean(true);
        // 忘记密码
        mRootView.findViewById(R.id.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("qihoo_account_find_pwd", mArgsBundle);
            }
        });

        // 帐号+密码登录
        mAccountInputView = new QihooAccountInputView(this, mRootView);
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mAuthLoginInputView = new AuthLoginInputView(this, mRootView);
        mAuthLoginInputView.updateView("qihoo_account_login_view");
        mLoginBtn = mRootView.findViewById(R.id.login_btn);
        mRegisterLinkTV = (TextView) mRootView.findViewById(R.id.qihoo_accounts_register_link);
        // Must run after mRegisterLinkTV is assigned on the line above.
        setRegisterLink();
        initLoginWay();
        // Enter in the account, password or captcha field clicks the login button, which runs the
        // same callback as a tap; if no login listener has been set yet, nothing happens.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mAccountInputView, mPasswordInputView, mCaptchaInputView);
        
        // A missing key yields null, which is passed on unchanged. mProtocolView is assigned last,
        // so isProtocolChecked works only after initViews has finished.
        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);
    }

    private void setRegisterLink() {
        String endString = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_register_link_end);
        mRegisterLinkTV.setText(endString);
        mRegisterLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the low 8 bits count. The default 0xff00 masks to 0, so a missing key
                // behaves like 0; 0x0100 also gives 0, while 0x01 gives 1 and always leads to
                // mobile registration.
                int addEmail = mArgsBundle.getInt("add_email", 0xff00);
                addEmail = addEmail & 0xff;
                // 低位为0且一级注册方式为邮箱时，跳转邮箱注册界面
                if (addEmail == 0
                        && "pri_email_reg".equals(mArgsBundle.getString("qihoo_accounts_account_register_first_way", "pri_mobile_reg"))) {
                    // Reached only when the low byte is 0 and the first registration way is
                    // explicitly "pri_email_reg"; a missing key defaults to "pri_mobile_reg" and
                    // falls through to mobile.
                    showView("qihoo_account_email_register", mArgsBundle);
                } else {
                    showView("qihoo_account_mobile_register", mArgsBundle);
                }
            }
        });
    }
}
