/*
 * Handles the outcome of binding a third-party login platform and closes the activity with
 * RESULT_OK or RESULT_CANCELED. Bind, cancel and login callbacks end here. When onNeedReBind
 * reports that the platform account is already bound elsewhere, a two-step dialog flow starts. It
 * runs showReBindDialog, then showConfirmReBindDialog, and ends either in a forced rebind request
 * or in a failure toast and exit. forceReBind later sends the q and t values read in onCreate
 * together with the platform stored by onNeedReBind.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.settings.SettingForceReBindAuth;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.OnDialogClickEvent;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

public class AuthBindPresenter extends AuthLoginByAutoCompleteInfoPresenter {

    /**
     * Set by onNeedReBind and read by both dialogs and by forceReBind, so it must be set before
     * either dialog is built.
     */
    private String mPlatform;
    private String mAccountQ;
    private String mAccountT;
    /**
     * Holds whichever rebind dialog was shown last, so that onDestroy can close it.
     */
    private Dialog mErrorDialog;
    /**
     * Loading dialog for the forced rebind request only. It is created in the request's onStart
     * and closed by each outcome callback.
     */
    private AccountCustomDialog mLoadingDialog;

    @Override
    public void onBindError(int errorType, int errorCode, String errorMessage) {
        // mActivity is null after onDestroy, and the toasts below need it as a context.
        if (mActivity == null) {
            return;
        }
        closeDialog();
        // This pair shows a local message under code 20024 and does not exit. Every other bind
        // error shows a toast and leaves with RESULT_CANCELED.
        if (errorType == 10003 && errorCode == 35003) {
            // 微信未安装
            String tip = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_wx_not_installed);
            String message = ErrorMessageManager.getErrorMessage(mActivity, errorType, 20024, tip);

            ToastManager.getInstance().showToast(mActivity, message);
        } else {

            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode, errorMessage),
                    new ToastManager.DialogToastClickListener() {
                        @Override
                        public void onClick() {
                            exitForBack();
                        }
                    });
            // The activity is exited right away here, without waiting for the toast's click
            // listener.
            exitForBack();
        }
    }

    @Override
    public void onBindSuccess(String platform) {
        closeDialog();
        exitForSuccess(platform);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Exits with RESULT_CANCELED only when the inherited isClosedDialog flag is false and an
        // activity is still attached.
        if (!isClosedDialog && mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCancel(UserTokenInfo reason) {
        super.onCancel(reason);
        exitForBack();
    }

    /**
     * 取消绑定，提示后退出
     */
    @Override
    public void onCancel(String reason) {
        // The toast text is built from the fixed type 10003, code 20023 and a local cancel string.
        if (mActivity == null) {
            return;
        }
        closeDialog();
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, 10003,
                        20023, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_plant_bind_cancel)));
        exitForBack();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        // args is dereferenced directly, so it must not be null. The q and t values are used only
        // if a forced rebind is later requested.
        mAccountQ = args.getString("qihoo_account_q");
        mAccountT = args.getString("qihoo_account_t");
    }

    @Override
    public void onDestroy() {
        // Both dialogs owned by this class are closed before super.onDestroy, which in the base
        // presenter nulls mActivity.
        CloseDialogUtil.closeDialogsOnDestroy(mLoadingDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mErrorDialog);
        super.onDestroy();
    }

    /**
     * 登录错误回调
     */
    @Override
    public void onLoginError(int errorType, int errorCode, String errorMsg) {
        // Whatever the parent does with the error, this screen then always exits with
        // RESULT_CANCELED.
        super.onLoginError(errorType, errorCode, errorMsg);
        exitForBack();
    }

    /**
     * The empty body replaces the parent's handling, so nothing happens for this callback on this
     * screen.
     */
    @Override
    public void onNeedCompleteInfo(String qid, String qt, boolean acted, String needBind, String type) {
    }

    /**
     * 需要切换绑定
     *
     * @param platform   平台类型
     * @param nickName   当前账户昵称
     * @param mobilePid  当前账户手机号
     * @param rebindUid  重新绑定账户Uid
     * @param rebindQid  重新绑定账户Qid
     */
    @Override
    public void onNeedReBind(String platform, String nickName, String mobilePid, String rebindUid, String rebindQid) {
        // Stored because the rebind request runs later, from a dialog click, and needs the
        // platform then.
        mPlatform = platform;
        showReBindDialog(nickName, mobilePid, rebindUid, rebindQid);
    }

    /**
     * The null check matters because dialog and timeout callbacks can still arrive after onDestroy
     * has cleared mActivity.
     */
    private void exitForBack() {
        if (mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    private void exitForSuccess(String platform) {
        if (mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_OK, null);
        }
    }

    /**
     * The parameters shadow the fields of the same names, and callers pass those fields. onStart
     * shows a loading dialog with id 17 and a timeout listener that exits cancelled. Both outcomes
     * close that dialog first. An error shows errorMsg as a toast and exits cancelled, while
     * success exits with RESULT_OK.
     */
    private void forceReBind(String mAccountQ, String mAccountT, String mPlatform, String rebindUid, String rebindQid) {

        new SettingForceReBindAuth().request(mActivity, mPlatform, rebindUid, rebindQid, mAccountQ, mAccountT,
                new SettingForceReBindAuth.IForceReBindListener() {
                    @Override
                    public void onError(int errorType, int errorCode, String errorMsg, RpcResponseInfo data) {
                        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                        ToastManager.getInstance().showToast(mActivity, errorMsg);
                        exitForBack();
                    }

                    @Override
                    public void onRebindSuccess() {
                        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                        exitForSuccess(mPlatform);
                    }

                    @Override
                    public void onStart() {
                        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                                17, mLoadingTimeOutListener);
                    }
                });
    }

    /**
     * Maps the case-sensitive keys "qq", "Sina" and "weixin" to localized names, and any other key
     * yields "". A null platform makes the string switch throw a NullPointerException.
     */
    private String getPlatformName(String mPlatform) {
        String name = "";
        switch (mPlatform) {
            case "qq":
                name = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_auth_qq);
                break;
            case "Sina":
                name = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_auth_sina);
                break;
            case "weixin":
                name = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_auth_wechat);
                break;
        }

        return name;
    }

    /**
     * The message is fail_1 + name + fail_2. For example, with platform "qq" the localized QQ name
     * sits between the two parts.
     */
    private void showBindFailToast(String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_bind_fail_1))
                .append(name)
                .append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_bind_fail_2));

        ToastManager.getInstance().showToast(mActivity, sb);
    }

    /**
     * Second step of the flow. The content is content_1 + name + content_2 + the quoted mobile +
     * content_3. A click of type 0 dismisses the dialog and starts forceReBind with the rebind uid
     * and qid. Any other type shows the failure toast and exits cancelled.
     */
    private void showConfirmReBindDialog(String mobile, String uid, String qid) {

        int btnOkString = R.string.qihoo_accounts_dialog_error_btn_confirm;
        int btnCancelString = R.string.qihoo_accounts_dialog_error_btn_cancel;

        final String name = getPlatformName(mPlatform);
        String content_1 = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_confirm_content_1);
        String content_2 = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_confirm_content_2);
        String content_3 = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_confirm_content_3);


        String title = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_bind_auth_title);
        String content = content_1 + name + content_2 + "\"" + mobile + "\"" + content_3;

        mErrorDialog = ErrorDialogManager.getInstance().showErrorDialog(mActivity, title, content,

                new OnDialogClickEvent() {
                    @Override
                    public void onClick(Dialog dialog, int type) {

                        if (type == 0) {

                            dialog.dismiss();
                            forceReBind(mAccountQ, mAccountT, mPlatform, uid, qid);

                        } else {

                            showBindFailToast(name);
                            dialog.dismiss();
                            exitForBack();
                        }
                    }
                }, ResourceReadUtils.getString(mActivity, btnOkString),
                ResourceReadUtils.getString(mActivity, btnCancelString));
    }

    /**
     * First step of the flow. The content is name, the quoted nickname, content_1, the quoted
     * mobile, content_2, name again and content_3. A click of type 0 dismisses the dialog and
     * opens the confirm dialog with the same mobile, uid and qid. Any other type shows the failure
     * toast and exits cancelled.
     */
    private void showReBindDialog(String nickName, String mobile, String uid, String qid) {

        int btnOkString = R.string.qihoo_accounts_dialog_error_give_up;
        int btnCancelString = R.string.qihoo_accounts_dialog_error_btn_cancel;

        final String name = getPlatformName(mPlatform);
        String content_1 = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_content_1);
        String content_2 = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_content_2);
        String content_3 = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_content_3);


        String title = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_bind_auth_title);
        String content = name + "\"" + nickName + "\"" + content_1 + "\"" + mobile + "\"" + content_2
                + name + content_3;

        mErrorDialog = ErrorDialogManager.getInstance().showErrorDialog(mActivity, title, content,

                new OnDialogClickEvent() {
                    @Override
                    public void onClick(Dialog dialog, int type) {

                        if (type == 0) {

                            dialog.dismiss();
                            showConfirmReBindDialog(mobile, uid, qid);

                        } else {

                            showBindFailToast(name);
                            dialog.dismiss();
                            exitForBack();
                        }
                    }
                }, ResourceReadUtils.getString(mActivity, btnOkString),
                ResourceReadUtils.getString(mActivity, btnCancelString));
    }

    /**
     * On timeout of the forced-rebind loading dialog, the screen is closed with RESULT_CANCELED
     * rather than leaving the dialog up.
     */
    private final AccountCustomDialog.ITimeoutListener mLoadingTimeOutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {

            dialog.dismiss();
            exitForBack();
        }
    };
}
