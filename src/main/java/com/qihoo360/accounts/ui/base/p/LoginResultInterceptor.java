package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;

import org.json.JSONObject;

/**
 * Sits between a successful login request and the presenter's success: the place where further
 * steps after a login (profile completion, binding a mobile) would run. None is in the build yet,
 * so the login goes straight on.
 */
public class LoginResultInterceptor {
    private final AppViewActivity mActivity;
    private final IDealResultListener mListener;

    public LoginResultInterceptor(AppViewActivity activity, IDealResultListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void dealLoginResult(UserTokenInfo info) {
        mListener.onSuccess(info);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public interface IDealResultListener {
        void closeLoading();

        void onCancel(UserTokenInfo info);

        void onError(int errorType, int errorCode, String errorMessage, JSONObject resultData);

        void onSuccess(UserTokenInfo info);

        void showLoading();
    }
}
