/*
 * Presenter for the screen shown after a third-party login, where the user can skip or go on to
 * fill in phone or email details. onCreate reads the token, open id and platform from a bundle
 * built by generateArgs, decides whether the skip button shows, and keeps that bundle for the
 * phone and email views. Skipping posts CommonAccount.oauthLoginNew through QucRpc, with a
 * CheckPwd call placed before it when mIsShowPwdLayout is set and is_skip is "0". The pending flag
 * and the loading dialog are shared state: show, close and the timeout listener keep them in step,
 * so a second submit is ignored while one is in flight.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoEnterView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登陆后，完善用户信息 首页
 */
public class CompleteUserInfoEnterPresenter extends BaseLoginPresenter<ICompleteUserInfoEnterView> {
    /**
     * Written as false into the shared bundle just before the phone or email view is opened.
     */
    public static String KEY_IS_SHOW_JUMP = "key_is_show_jump";
    private static final String KEY_ACCESS_TOKEN = "_quc_subpage_access_token";
    private static final String KEY_OPEN_ID = "_quc_subpage_open_id";
    private static final String KEY_PLATFORM_NAME = "_quc_subpage_platform_name";
    private static final String KEY_MUST_SET_INFO = "_quc_subpage_must_set_info";

    private String mAccessToken;
    private String mOpenId;
    /**
     * Default head_type, which onCreate restores when the bundle gives none.
     */
    private String mHeadType = "s";
    private String mFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String mPlatformName;
    private Country mCountry;
    private String mSetUserPhoneNumber;
    private AccountCustomDialog mSetUserInfoDialog;

    /**
     * Becomes true once the RPC answers with an access token. From then on a non-skip submit must
     * pass CheckPwd first.
     */
    private boolean mIsShowPwdLayout = false;

    /**
     * 完善用户信息补填接口是否进行中
     */
    private boolean mSetUserInfoPending;

    /**
     * 处理第三方登录的结果
     */
    private LoginResultInterceptor mLoginResultInterceptor;

    /**
     * 遮罩层超时时
     */
    private final AccountCustomDialog.ITimeoutListener mSetUserInfoTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Clearing the flag as well as dismissing the dialog lets the user submit again after
            // a timeout.
            dialog.dismiss();
            mSetUserInfoPending = false;
        }
    };

    private Bundle mBundle;
    private String mSkipFill;

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    public static Bundle generateArgs(String accessToken, String openid, boolean mustSetInfo, String platformName) {
        Bundle args = new Bundle();
        args.putString(KEY_ACCESS_TOKEN, accessToken);
        args.putString(KEY_OPEN_ID, openid);
        args.putString(KEY_PLATFORM_NAME, platformName);
        args.putBoolean(KEY_MUST_SET_INFO, mustSetInfo);
        return args;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mCountry = CountrySelectUtil.getDefaultCountry(mActivity);

        // Listeners are set before mBundle is assigned, but they read it only when clicked, and by
        // then the assignment at the end of onCreate has run.
        initView();

        mAccessToken = bundle.getString(KEY_ACCESS_TOKEN);
        mOpenId = bundle.getString(KEY_OPEN_ID);
        mPlatformName = bundle.getString(KEY_PLATFORM_NAME);
        // Overwrites the field default, so an absent or empty "user_head_icon_size" is reset to
        // "s" just below.
        mHeadType = bundle.getString("user_head_icon_size");

        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }

        mSkipFill = bundle.getString("socialize_login_set_userinfo");


        int visibility = View.VISIBLE;
        // The skip button is hidden when socialize_login_set_userinfo is "2" or must-set-info is
        // true. For example, "1" with false stays VISIBLE, while "2" with false, or anything with
        // true, becomes GONE.
        if ("2".equals(mSkipFill)) {
            visibility = View.GONE;
        }
        boolean mustSetInfo = bundle.getBoolean(KEY_MUST_SET_INFO, false);
        if (mustSetInfo) {
            visibility = View.GONE;
        }
        mView.setJumpBtnVisibility(visibility);
        mBundle = bundle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Closes the loading dialog if it is still up, so it does not outlive the presenter.
        CloseDialogUtil.closeDialogsOnDestroy(mSetUserInfoDialog);

        super.onDestroy();
    }

    /**
     * 提交第三方登录的补填信息，is_skip 为 "1" 时跳过补填
     */
    private void doSetUserInfo(String is_skip) {
        // The keyboard is hidden even when the guards below return early.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }

        // Drops repeat taps while a submit or password check is still pending.
        if (mSetUserInfoPending) {
            return;
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("platform", mPlatformName);
        params.put("skip_fill", is_skip);
        params.put("access_token", mAccessToken);
        params.put("openid", mOpenId);
        params.put("head_type", mHeadType);
        params.put("fields", mFields);

        // Sets the pending flag before either async path starts, so both paths are covered by the
        // guard.
        showSetUserInfoDialog();

        // A password check is needed only after an earlier reply returned a token and the user is
        // not skipping. Otherwise the request is sent at once, marked with is_authorize "1".
        if (mIsShowPwdLayout && is_skip.equals("0")) {
            new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {
                @Override
                public void onError(int error, int subErrorNo, String message) {
                    // A failed password check ends the attempt here and never reaches the RPC.
                    mSetUserInfoPending = false;
                    closeSetUserInfoDialog();
                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageManager.getErrorMessage(mActivity, error, subErrorNo, message));
                }

                @Override
                public void onSuccess() {
                    doRealSetUserInfo(params);
                }
            });
        } else {
            params.put("is_authorize", "1");
            doRealSetUserInfo(params);
        }


    }

    private void doRealSetUserInfo(final Map<String, String> params) {
        // mSetUserInfoListener receives the result. The parser returns null when RpcAuthInfo.from
        // rejects the raw data.
        QucRpc qucRpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), mSetUserInfoListener);
        qucRpc.request("CommonAccount.oauthLoginNew",
                params,
                null,
                null,
                new QucRpc.RpcParserListener() {
                    @Override
                    public RpcResponseInfo parser(final String rawData) {
                        RpcAuthInfo rpcInfo = new RpcAuthInfo();
                        boolean success = rpcInfo.from(rawData);
                        if (success) {
                            return rpcInfo;
                        }
                        return null;
                    }
                });
    }

    /**
     * 完善用户信息补填接口
     */
    private final IQucRpcListener mSetUserInfoListener = new IQucRpcListener() {
        @Override
        public void onRpcError(int error, int subErrorNo, String message, RpcResponseInfo rpcInfo) {
            // Closing the dialog also clears the pending flag before the shared error handling
            // runs.
            closeSetUserInfoDialog();

            handleLoginError(error, subErrorNo, message, null, 0);
        }

        @Override
        public void onRpcSuccess(final RpcResponseInfo info) {
            mSetUserInfoPending = false;

            RpcAuthInfo setUserInfo = (RpcAuthInfo) info;

            // 未返回 access token 时，直接完成登录
            if (TextUtils.isEmpty(setUserInfo.getAccessToken())) {
                UserTokenInfo userInfo = setUserInfo.getUserInfo();
                // The name u is empty when mSetUserPhoneNumber is set. Otherwise it is the
                // nickname, falling back to the username: nickname "" and username "abc" give
                // "abc".
                userInfo.u = TextUtils.isEmpty(mSetUserPhoneNumber) ? (TextUtils.isEmpty(userInfo.mNickname) ? userInfo.mUsername
                        : userInfo.mNickname) : "";
                userInfo.mPlatformName = mPlatformName;

                // Records this platform as the last one used for login.
                new LastLoginPlatformSaver(mActivity).saveData(mPlatformName);

                // Created on first success and reused for later results.
                if (mLoginResultInterceptor == null) {
                    mLoginResultInterceptor = new LoginResultInterceptor(mActivity, CompleteUserInfoEnterPresenter.this);
                }

                mLoginResultInterceptor.dealLoginResult(userInfo);
            } else {// 返回 access token 时，下次提交前需要先校验密码
                // The user stays on this screen. The next non-skip submit will go through
                // CheckPwd.
                mIsShowPwdLayout = true;
                closeSetUserInfoDialog();
            }
        }
    };

    private final int ERROR_ACCOUNT_EXIST = 1037;

    public void closeSetUserInfoDialog() {
        // Clears the flag before the dialog is closed, so callbacks and the timeout both leave the
        // presenter ready for another submit.
        mSetUserInfoPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSetUserInfoDialog);
    }

    public void showSetUserInfoDialog() {
        mSetUserInfoPending = true;
        // The returned dialog is kept so that closeSetUserInfoDialog and onDestroy can close it.
        mSetUserInfoDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                9, mSetUserInfoTimeoutListener);
    }

    private void initView() {
        mView.setJumpClickListener(new UserActionCallback() {
            @Override
            public void call() {
                doSetUserInfo("1");
            }
        });

        mView.setCompletePhoneListener(new UserActionCallback() {
            @Override
            public void call() {
                // Changes the same bundle onCreate received, so the next view gets the token
                // arguments with the jump option turned off.
                mBundle.putBoolean(KEY_IS_SHOW_JUMP, false);
                showView("qihoo_account_complete_user_info", mBundle, Gravity.CENTER);
            }
        });
        mView.setCompleteEmailListener(new UserActionCallback() {
            @Override
            public void call() {
                mBundle.putBoolean(KEY_IS_SHOW_JUMP, false);
                showView("qihoo_account_complete_user_email_info", mBundle, Gravity.CENTER);
            }
        });
    }
}
