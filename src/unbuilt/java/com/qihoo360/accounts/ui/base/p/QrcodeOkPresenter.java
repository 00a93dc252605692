/*
 * Handles what happens after a login QR code is scanned. It is a plain class bound to an activity
 * and an IQrcodeOKView. initData reads the code, the current account, the display name and the
 * callbacks from a bundle. notifyQrcodeScaned then reports the scan to the server and, depending
 * on the reply, shows the confirmation view or a login, expired, missing-info or error page.
 * doQrcodeLogin sends the confirmation and finishes the activity with RESULT_OK or
 * RESULT_AUTH_ERROR; cancel and rescan finish it with their own codes. The login and phone-binding
 * pages return through onActivityResult, which stores the new account and reports the scan again.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.QrcodeScanUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IQrcodeOKView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码后弹层Presenter
 */
public class QrcodeOkPresenter {
    private Activity mActivity;
    private String mQrCode;
    /**
     * Parameters parsed from a valid code. It stays null when validation fails, and
     * notifyQrcodeScaned then shows the expired page.
     */
    private Map<String, String> mQrDatas;
    private QihooAccount mQihooAccount;
    private IAccountListener mAccountListener;
    private BindMobileActionCallback mBindMobileListener;
    private String mShowName;

    /**
     * Request codes for the login and bind-phone pages, matched in onActivityResult.
     */
    private final int REQUEST_LOGIN = 10;
    private final int REQUEST_BIND_MOBILE = 11;

    private static final String LOGIN_QR_CODE_INFO = "CommonAccount.upLoginQrcodeInfo";
    private static final String SCAN_SUCCESS = "CommonAccount.scanQrcodeOK";
    public static final int RESULT_RE_SCAN_QRCODE = 3;
    /**
     * Server statuses handled in notifyQrcodeScaned: the first two lead to the rescan page, the
     * third to the bind-phone prompt and the fourth to the login prompt.
     */
    private static final int ERROR_QR_EXPIRE = 1020202;
    private static final int ERROR_QR_USED = 1020203;
    private static final int ERROR_LACK_USER_INFO = 1020205;
    private static final int ERROR_NOT_LOGIN = 1042;
    private AccountCustomDialog mDialog;
    /**
     * Set while the confirmation request is pending so repeated doQrcodeLogin calls are ignored;
     * the loading dialog's timeout clears it.
     */
    private boolean mOathQrcodePending = false;
    /**
     * Result codes the activity finishes with, so its caller can tell the outcomes apart.
     */
    public static final int RESULT_NEED_LOGIN = 2;
    public static final int RESULT_LACK_USER_INFO = 5;
    public static final int RESULT_AUTH_ERROR = 4;


    public QrcodeOkPresenter(IQrcodeOKView okView, Activity activity) {
        mOkView = okView;
        mActivity = activity;
    }

    private IQrcodeOKView mOkView;

    /**
     * Each callback is handed to the view together with its page and runs when the user acts on
     * that page.
     */
    UserActionCallback mNeedLoginCallback = new UserActionCallback() {
        @Override
        public void call() {
            mOkView.toLoginPage(mAccountListener, REQUEST_LOGIN);
        }
    };

    UserActionCallback mReScanCallback = new UserActionCallback() {
        @Override
        public void call() {
            mActivity.setResult(RESULT_RE_SCAN_QRCODE);
            mActivity.finish();
        }
    };


    UserActionCallback mLackUserInfoCallback = new UserActionCallback() {
        @Override
        public void call() {
            mOkView.toBindPhonePage(mQihooAccount, mBindMobileListener, REQUEST_BIND_MOBILE);
        }
    };


    /**
     * The bundle must be non-null. If the account listener is missing or has the wrong type, it is
     * set to null; if the bind listener cast fails, that field keeps its previous value.
     */
    public void initData(Bundle bundle) {
        mQrCode = bundle.getString("_quc_accounts_qr_code");
        mQihooAccount = bundle.getParcelable("_quc_accounts_info");
        mShowName = bundle.getString("_quc_accounts_show_name");
        if (QrcodeScanUtil.isValidateQrcode(mQrCode)) {
            mQrDatas = QrcodeScanUtil.parseParameters(mQrCode);
        }
        try {
            mAccountListener = (IAccountListener) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        try {
            mBindMobileListener = (BindMobileActionCallback) bundle.getSerializable("qihoo_account_bind_mobile_callback");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUserNameStr() {
        mOkView.showUserInfo(mShowName, mQihooAccount);
    }

    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mDialog);
    }


    public void notifyQrcodeScaned() {
        // The checks run in order. Without an account the login prompt comes first, even when the
        // code is also invalid; without parsed data the expired page is shown. Only then is the
        // server contacted, since doRequest needs both fields.
        if (mQihooAccount == null) {
            mOkView.showNotLoginView(mNeedLoginCallback);
            return;
        }
        if (mQrDatas == null) {
            mOkView.showQrcodeExpire(mReScanCallback);
            return;
        }
        mOkView.showLoading();
        doRequest(SCAN_SUCCESS, new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo data) {
                mOkView.showOathView(mShowName, mQihooAccount);
            }

            @Override
            public void onRpcError(int category, int status, String msg, RpcResponseInfo data) {
                if (status == ERROR_QR_EXPIRE || status == ERROR_QR_USED) {
                    mOkView.showQrcodeExpire(mReScanCallback);
                } else if (status == ERROR_NOT_LOGIN) {
                    mOkView.showNotLoginView(mNeedLoginCallback);
                } else if (status == ERROR_LACK_USER_INFO) {
                    mOkView.showLackUserInfoView(msg, mLackUserInfoCallback);
                } else {
                    // For status 20100, the server message is replaced by the local HTTP error
                    // string before the generic error page is shown.
                    if (status == 20100) {
                        msg = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_http_error);
                    }
                    mOkView.showOtherErrorPage(msg, mReScanCallback);
                }
            }
        });
    }

    /**
     * Sends the qid and the code's "data" parameter as request parameters, and the account's Q and
     * T values as headers; mQihooAccount and mQrDatas must both be non-null.
     */
    private void doRequest(String methodName, IQucRpcListener callback) {
        QucRpc appRpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), callback);
        Map<String, String> baseParams = new HashMap<String, String>();
        baseParams.put("qid", mQihooAccount.mQID);
        baseParams.put("code", mQrDatas.get("data"));
        Map<String, String> header = new HashMap<String, String>();
        header.put("Q", mQihooAccount.mQ);
        header.put("T", mQihooAccount.mT);
        appRpc.request(methodName, baseParams, header, null, CoreConstant.ResponseDataType.RESPONSE_STRING);
    }

    /**
     * After login, the account is read from the "data" extra. After binding with result 2834, it
     * is read from "qihoo_account_user_info". Either way the scan is reported again with the new
     * account; any other result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            mQihooAccount = (QihooAccount) data.getExtras().get("data");
            notifyQrcodeScaned();
        } else if (requestCode == REQUEST_BIND_MOBILE && resultCode == 2834) {
            mQihooAccount = (QihooAccount) data.getExtras().get("qihoo_account_user_info");
            notifyQrcodeScaned();
        }
    }

    /**
     * The flag is not reset on success or error, because the activity finishes in both cases.
     */
    public void doQrcodeLogin() {
        if (mOathQrcodePending) {
            return;
        }
        mOathQrcodePending = true;
        // show a loading dialog with a timeout while waiting for the login result.
        mDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 10, mDialogTimeoutListener);
        doRequest(LOGIN_QR_CODE_INFO, new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo data) {
                closeDialog();
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onRpcError(int category, int status, String msg, RpcResponseInfo data) {
                closeDialog();
                String vaildMess = ErrorMessageManager.getErrorMessage(mActivity, category, status, msg);
                ToastManager.getInstance().showToast(mActivity, vaildMess);
                mActivity.setResult(RESULT_AUTH_ERROR);
                mActivity.finish();
            }
        });
    }

    private void closeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mDialog);
    }

    public void cancelLogin() {
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.finish();
    }

    /**
     * Dismisses the loading dialog and clears the pending flag so the user can try the
     * confirmation again.
     */
    private final AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mOathQrcodePending = false;
        }
    };
}
