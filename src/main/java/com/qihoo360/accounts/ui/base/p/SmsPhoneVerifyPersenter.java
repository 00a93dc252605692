/*
 * Drives a verification screen that logs a user in with a phone number and an SMS code. onCreate
 * reads the phone, country code and request options from the bundle, and sends an SMS code at once
 * when both the phone and the country code are present. onResume binds the view's send and login
 * actions to doCommandSendSmsCode and doCommandLogin. Each request has its own pending flag, which
 * its callbacks or a dialog timeout clear, so repeated taps are dropped while a request is
 * running. A picture captcha is fetched whenever the server asks for one or rejects one, and a
 * successful login goes through LoginResultInterceptor, which reports back through onSuccess,
 * onError or onCancel.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
// import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
// import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneVerifyView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import org.json.JSONObject;

/**
 * 短信验证码快速登录页面
 */
public class SmsPhoneVerifyPersenter extends AbsBasePresenter<ISmsPhoneVerifyView> implements LoginResultInterceptor.IDealResultListener {

    private static final String TAG = "SmsPhoneLoginPresenter";

    /**
     * Read from the bundle and may be null; when it returns true from its handle methods, the
     * default toast or activity handling is skipped.
     */
    private IAccountListener mAccountListener;//回调函数

    private SendSmsCode mDownSmsLoginSendSmsCode;//用于下发短信验证码
    /**
     * Set once every input check in doCommandSendSmsCode has passed, and cleared by any send
     * callback or by the send dialog timeout; while it is set, further send taps return at once.
     */
    private boolean mSendSmsCodePending = false;
    private AccountCustomDialog mSendSmsCodeDialog;

    /**
     * Non-null while a picture captcha is shown, and its presence makes both send and login read
     * and check the typed captcha; a successful send or an undecodable image sets it back to null.
     */
    private CaptchaData mCaptcha = null;
    private boolean mCaptchaPending = false;//获取图片验证码标识
    /**
     * Used for resends to the same account in place of sc and captcha, and reset to null when the
     * account changes.
     */
    private String mVt = null;//下发短信验证码成功后获取的票据
    /**
     * The country code plus phone of the last send, compared in doCommandSendSmsCode to decide
     * whether mVt still belongs to the current account.
     */
    private String mOldMobile = "";
    /**
     * Set by showLoading and cleared by the login callbacks, by closeLoading or by the login
     * dialog timeout.
     */
    private boolean mLoginPending = false;//短信验证码登录标识
    private String mHeadType;//头像类型
    private String mSecType;
    private String mUserInfoFields;
    private String mPhone;//手机号
    private String mCountryCode;


    // private DxInboxContentObserver mInboxContentObserver;//观察者，用于监听短信验证码，拉取短信验证码 // UNJOINED: sms-login
    private Country mCountry;//国家
    /**
     * Passed to every phone check; it accepts optional leading whitespace followed by 5 to 15
     * digits.
     */
    private String mCountryPattern = "\\s*[0-9]{5,15}";//手机号正则表达式

    private AccountCustomDialog mLoginDialog = null;

    /**
     * Created lazily on the first successful login, then reused; it also receives forwarded
     * activity results.
     */
    private LoginResultInterceptor mLoginResultInterceptor;//统一登录处理类

    /**
     * 关闭下发短信验证码加载框
     */
    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    /**
     * 初始化图片验证码状态信息
     */
    private final void doCommandCaptcha() {
        if (mActivity == null) {
            return;
        }

        // A fetch is already running and its callback will clear the flag, so several errors in a
        // row start only one fetch.
        if (mCaptchaPending) {
            return;
        }

        mCaptchaPending = true;
        // The result arrives in mCaptchaListener, which clears mCaptchaPending before it hands the
        // data on.
        Captcha CheckSC = new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener);
        CheckSC.getCaptcha();
    }

    /**
     * 执行登录
     */
    private void doCommandLogin() {
        // 隐藏输入法
        KeyboardUtil.hideSoftInput(mActivity);
        //View 对象为空
        if (mView == null) {
            return;
        }
        //登录进行中
        if (mLoginPending) {
            return;
        }
        // 是否已同意<用户协议>
        boolean checked = mView.isProtocolChecked();
        if (!checked) {
            String errMsg = ErrorMessageManager.getErrorMessage(mActivity,
                    10002,
                    201010,
                    "");
            ToastManager.getInstance().showToast(mActivity, errMsg);
            //表示没有选中，则退出登录
            return;
        }

        // 检查手机号
        String phone = mPhone;
        String countryCode = mCountryCode;
        String countryCodeTemp = countryCode;
        // Only the phone part goes through the pattern check; the country code is prepended later,
        // when the account string is built.
        boolean passPatternCheck = AccountCheckUtil.isPhoneNumberValid(mActivity, phone, mCountryPattern);
        if (!passPatternCheck) {
            return;
        }

        // 如果使用过验证码，检查验证码
        String captcha = "";
        // The captcha field is read only once a captcha has been shown; otherwise captcha and sc
        // both stay empty strings.
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }
        String sc = "";
        // sc goes with the request only when the user has typed something into the captcha field.
        if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
            sc = mCaptcha.sc;
        }


        if (mCaptcha != null) {
            if (!CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                // 验证码不符合规则
                return;
            }
        }

        // 检查短信验证码
        String password = mView.getSmsCode();

        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, password)) {//判断验证码是否合法
            // 短信验证码不符合规则
            return;
        }

        // 进行查询处理
        showLoading();
        Login login = new Login(mActivity, ClientAuthKey.getInstance(), mLoginListener);
        // The account is the country code joined to the phone, so "+86" and "12345" give
        // "+8612345"; the reply arrives in mLoginListener.
        login.loginBySmsCode(countryCodeTemp + phone, password, sc, captcha, mHeadType, mSecType, mUserInfoFields);


    }

    /**
     * 执行下发短信验证码
     */
    private void doCommandSendSmsCode() {
        // 隐藏输入法
        KeyboardUtil.hideSoftInput(mActivity);
        //View对象已清空
        if (mView == null) {
            return;
        }
        //发送下发短信验证码请求进行中
        if (mSendSmsCodePending) {
            return;
        }
        // 检查手机号
        String phone = mPhone;
        String countryCode = mCountryCode;
        String countryCodeTemp = countryCode;
        boolean passPatternCheck = AccountCheckUtil
                .isPhoneNumberValid(mActivity, phone, mCountryPattern);//判断手机号是否合法
        if (!passPatternCheck) {
            return;
        }

        // 如果使用过验证码，检查验证码
        String captcha = ""; //获取到的图形验证码
        String sc = "";    //获取到的sc
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }
        if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
            sc = mCaptcha.sc;
        }
        // With no captcha shown, the check is skipped by short-circuit.
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(//检查验证码是否合法
                mActivity, captcha)) {
            // 验证码不符合规则
            return;
        }

        // The flag and the dialog are set only after every check has passed, so rejected input
        // leaves no pending state behind.
        mSendSmsCodePending = true;
        // If no callback arrives first, the timeout listener clears the flag and dismisses this
        // dialog.
        mSendSmsCodeDialog = LoadingDialogManager
                .getInstance().showDoingDialog(mActivity,
                        5,
                        mSendSmsCodeTimeOutListener);
        // Built on the first send and reused afterwards, so every send reports to mListener.
        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .smsScene("0")
                    .listener(mListener).build();
        }
        String account = countryCodeTemp + phone;
        // On the first send for "+8612345", mOldMobile is "", so it takes the new account and mVt
        // stays null, and the send uses sc and captcha. After a success, a resend to "+8612345"
        // uses the stored mVt, while a switch to "+8667890" clears mVt and falls back to sc and
        // captcha.
        if (!account.equals(mOldMobile)) {
            mOldMobile = account;
            mVt = null;
        }
        if (mVt != null) {
            mDownSmsLoginSendSmsCode.send(account, mVt);
        } else {
            mDownSmsLoginSendSmsCode.send(account, sc, captcha);
        }
    }

    /**
     * Puts an account name and a country under the auto-login keys and sets the auto-login flag to
     * true; it is static, so it can be called without a presenter.
     */
    public static Bundle generateAutoLoginBundle(String loginName, Country country) {
        Bundle bundle = new Bundle();
        bundle.putString("_quc_subpage_auto_login_account", loginName);
        bundle.putParcelable("_quc_subpage_auto_login_country", country);
        bundle.putBoolean("_quc_subpage_auto_login", true);
        return bundle;
    }

    /**
     * Turns the captcha error code into a message, using the fixed error type 10002, and shows it
     * as a toast.
     */
    private final void handleCaptchaError(int errCode) {
        String errMsg = ErrorMessageManager.getErrorMessage(mActivity,
                10002, errCode, "");
        ToastManager.getInstance().showToast(mActivity, errMsg);
    }


    private final void handleCaptchaSuccess(CaptchaData data) {
        mCaptcha = data;
        // The captcha is stored before decoding and cleared again if the image cannot be shown.
        byte[] bytes = mCaptcha.bytes;
        // Any failure while decoding or displaying the image is handled by the catch below.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;//防止解码后抖动
            options.inSampleSize = 1;//缩小倍数
            //使用BitmapFactory的目的就是为了decode一个byte[]式的图片文件
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            //设置Bitmap的像素点密度
            bm.setDensity(240);
            // Tapping the image calls doCommandCaptcha, which ignores the tap while a fetch is
            // still pending.
            mView.showCaptcha(bm, new UserActionCallback() {

                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable e) {
            // With mCaptcha cleared, send and login stop reading the captcha field until a new
            // image arrives. A null bitmap from decodeByteArray also ends up here, because
            // setDensity then throws.
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    }

    /**
     * @param errCode  错误码
     * @param msg      错误信息
     * @param extraMsg 额外信息
     */
    private final void handleLoginError(int errCode,
                                        int subErrCode,
                                        String msg,
                                        JSONObject extraMsg) {
        if (mAccountListener != null) {
            if (mAccountListener.handleLoginError(errCode, subErrCode, msg)) {
                // 外部处理过了，不进行默认处理
                return;
            }
        }

        //显示文本对话框
        String errMsg = ErrorMessageManager.getErrorMessage(mActivity,
                errCode, subErrCode, msg);
        ToastManager.getInstance().showToast(mActivity, errMsg);
    }

    /**
     * Every send callback first clears mSendSmsCodePending and closes the send dialog, and only
     * then reacts to the outcome.
     */
    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeError(int errorType, int errCode, String msg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();

            // A network error fetches no captcha; any other error fetches one, so the next attempt
            // can include it.
            if (!ErrorMessageManager.isNetErrorCode(errCode)) {
                doCommandCaptcha();
            }
            String errMsg = ErrorMessageManager.getErrorMessage(mActivity, errorType, errCode, msg);
            ToastManager.getInstance().showToast(mActivity, errMsg);

        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();

            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            doCommandCaptcha();

        }

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // Storing the ticket and clearing the captcha let the next send to the same account go
            // without a captcha.
            mVt = info.vt;
            mCaptcha = null;
            startSmsCountDownAndFill();

        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();

            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * Both outcomes clear mCaptchaPending before they are handled, so a later doCommandCaptcha can
     * start a new fetch.
     */
    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {

        @Override
        public void onCaptchaError(int errCode) {
            mCaptchaPending = false;
            handleCaptchaError(errCode);
        }

        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            mCaptchaPending = false;
            handleCaptchaSuccess(data);
        }

    };
    //用于普通登录的监听器
    private final ILoginListener mLoginListener = new ILoginListener() {

        @Override
        public void onLoginError(int errorType, int errCode, String msg, JSONObject fields) {

            mLoginPending = false;
            closeLoadingDialog();
            handleLoginError(errorType, errCode, msg, fields);
        }

        @Override
        public void onLoginNeedCaptcha() {
            mLoginPending = false;
            closeLoadingDialog();
            // The captcha is fetched and the user must enter it and tap login again; the request
            // is not retried here.
            doCommandCaptcha();
        }

        // This callback and onLoginNeedDynamicPwd do nothing, so mLoginPending stays set until
        // closeLoading or the login dialog timeout clears it.
        @Override
        public void onLoginNeedEmailActive(String authEmail, String loginName) {
        }

        @Override
        public void onLoginNeedDynamicPwd(int level, String tokenid,
                                          JSONObject loginExtra) {
        }

        @Override
        public void onLoginSuccess(UserTokenInfo info) {
            // The loading dialog stays open here; onSuccess closes it once the interceptor has
            // reported back.
            mLoginPending = false;
            //用掩码处理后的手机号覆盖返回给宿主的手机号
            info.u = MobileMaskUtil.mask(mCountryCode + mPhone);
            /**
             * 将登录结果交给统一登录处理类处理
             */
            if (mLoginResultInterceptor == null) {
                // This presenter is passed as the result listener, so the interceptor's outcome
                // comes back to onSuccess, onError or onCancel.
                mLoginResultInterceptor = new LoginResultInterceptor(mActivity, SmsPhoneVerifyPersenter.this);
            }
            mLoginResultInterceptor.dealLoginResult(info);
        }

        @Override
        public void onLoginWrongCaptcha() {
            mLoginPending = false;
            closeLoadingDialog();
            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));

        }

    };


    @Override
    public void showLoading() {
        // The flag is set before the dialog is shown, so taps are blocked at once; doCommandLogin
        // calls this just before it sends the request.
        mLoginPending = true;
        // The timeout listener of this dialog only clears mLoginPending, unlike the send dialog's
        // listener, which also dismisses its dialog.
        mLoginDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                1,
                mLoginTimeoutListener);
    }

    @Override
    public void closeLoading() {
        mLoginPending = false;
        closeLoadingDialog();
    }

    private void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoginDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取参数
        try {
            // A value of the wrong type throws a ClassCastException here, is caught and leaves the
            // field null; each later use checks it for null.
            mAccountListener = (IAccountListener) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        mHeadType = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            // Empty or missing options fall back to these defaults, which are then passed
            // unchanged to every login request.
            mHeadType = "s";
        }

        mSecType = savedInstanceState.getString("user_login_sec_type");
        if (TextUtils.isEmpty(mSecType)) {
            mSecType = "bool";
        }

        mUserInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            //默认获取qid, username, nickname, loginemail, head_pic, mobile字段
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        mPhone = savedInstanceState.getString("qihoo_account_verify_mobile");//获取手机号
        mCountryCode = savedInstanceState.getString("qihoo_account_verify_mobile_country_code");//获取国家编码
        mView.setPhoneNumber(mCountryCode + mPhone);

        /**
         * 传入了国家编码和手机号时，自动下发短信验证码
         */
        try {

            // Any exception from here to the end of onCreate is caught and ignored, so onCreate
            // never ends with an exception from the auto-send.
            String number = savedInstanceState.getString("qihoo_account_verify_mobile");//获取手机号
            String countryCode = savedInstanceState.getString("qihoo_account_verify_mobile_country_code");//获取国家编码

            if (TextUtils.equals(countryCode, "+86")){//如果国家编码是中国
                mCountryPattern = "\\s*[0-9]{5,15}";
            }else{
                mCountryPattern = "\\s*[0-9]{5,15}";
            }
            // 初始化国家信息
            mCountry = new Country("unknow", countryCode, mCountryPattern, "unknow");


            // The SMS code is sent automatically only when both the country code and the phone are
            // non-empty; doCommandSendSmsCode still runs its own checks and may send nothing.
            if (!TextUtils.isEmpty(countryCode)) {
                if (!TextUtils.isEmpty(number)) {
                    doCommandSendSmsCode();
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        // Closes both loading dialogs before the base class runs its own cleanup.
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mLoginDialog);
        // //注销观察者，不再监听短信验证码短信 // UNJOINED: sms-login
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // //清除计时器 // UNJOINED: sms-login
        // SmsObserverUtil.clearCountDownTimer(); // UNJOINED: sms-login
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The interceptor exists only after a successful login, so results that arrive before one
        // are not forwarded.
        if (mLoginResultInterceptor != null) {
            mLoginResultInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onResume() {
        // Runs on every resume and sets the view's send and login actions again; in this class it
        // is the only place where those actions are bound to the presenter.
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });

        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandLogin();
            }
        });
    }
    @Override
    public void onError(int errorType, int errCode, String msg, JSONObject extraMsg) {
        // A captcha that was in use is fetched again before the error is shown.
        if (mCaptcha != null) {
            doCommandCaptcha();
        }
        handleLoginError(errorType, errCode, msg, extraMsg);
    }

    @Override
    public void onCancel(UserTokenInfo info) {

    }

    @Override
    public void onSuccess(UserTokenInfo info) {
        // Closes the dialog that onLoginSuccess left open; the account listener may take over by
        // returning true, and otherwise the activity handles the result.
        closeLoadingDialog();
        if (mAccountListener != null) {
            if (mAccountListener.handleLoginSuccess(mActivity, info)) {
                // 外部处理过了，不进行默认处理
                return;
            }
        }
        mActivity.handleLoginSuccess(info);
    }

    private final AccountCustomDialog.ITimeoutListener mLoginTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            // Only the flag is cleared, so a new login can start.
            mLoginPending = false;
        }
    };
    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            mSendSmsCodePending = false;
            // Unlike the login timeout, this one also dismisses the send dialog.
            dialog.dismiss();
        }
    };

    /**
     * Called only from onSmsCodeSuccess, after mVt has been stored; it asks the view to start the
     * resend countdown.
     */
    private void startSmsCountDownAndFill() {
        // The previous observer is removed first, so repeated sends never leave more than one
        // inbox observer registered.
        // SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver); // UNJOINED: sms-login
        // mInboxContentObserver = SmsObserverUtil // UNJOINED: sms-login
                // .getSmsContent(mActivity, // UNJOINED: sms-login
                        // new DxInboxContentObserver.OnFillSmsCodeListener() { // UNJOINED: sms-login
                            // @Override // UNJOINED: sms-login
                            // public void fillSmsCode(String code) { // UNJOINED: sms-login
                                // // The observer can fire after the view has been released, so the // UNJOINED: sms-login
                                // // fill is skipped then. // UNJOINED: sms-login
                                // if (mView != null) { // UNJOINED: sms-login
                                    // mView.fillSmsCode(code); // UNJOINED: sms-login
                                // } // UNJOINED: sms-login
                            // } // UNJOINED: sms-login
                        // }); // UNJOINED: sms-login
        // The countdown starts only after the observer is registered, and only after a successful
        // send.
        mView.showSendSmsCountDown120s();
    }

}
