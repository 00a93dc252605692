/*
 * Drives the profile-completion screen shown after a third-party sign-in. It reads the token, open
 * id and platform from the argument bundle and sends CommonAccount.oauthLoginNew, either skipping
 * the fill or with a phone number, SMS code, optional captcha and optional hashed password.
 * Sending an SMS code goes through SendSmsCode, and fetches an image captcha when the server asks
 * for one; the captcha data and the vt value from a send are kept in fields and reused by later
 * sends and the final submit. Leaving the phone field checks whether the account exists, and the
 * answer shows or hides the password row. Pending flags block duplicate requests and are cleared
 * by listeners, dialog timeouts or the close helpers.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方授权登陆后的完善资料页面
 */
public class CompleteUserInfoPresenter extends BaseLoginPresenter<ICompleteUserInfoView> {

    private static final String KEY_ACCESS_TOKEN = "_quc_subpage_access_token";
    private static final String KEY_OPEN_ID = "_quc_subpage_open_id";
    private static final String KEY_PLATFORM_NAME = "_quc_subpage_platform_name";
    private static final String KEY_MUST_SET_INFO = "_quc_subpage_must_set_info";


    /**
     * Puts the four values under the private keys that onCreate reads back; mustSetInfo true hides
     * the skip button whatever the other flags say.
     */
    public static Bundle generateArgs(String accessToken, String openId, boolean mustSetInfo,
            String platformName) {
        Bundle args = new Bundle();
        args.putString(KEY_ACCESS_TOKEN, accessToken);
        args.putString(KEY_OPEN_ID, openId);
        args.putString(KEY_PLATFORM_NAME, platformName);
        args.putBoolean(KEY_MUST_SET_INFO, mustSetInfo);
        return args;
    }

    /**
     * Non-null only while a fetched captcha image is in use. Its presence decides whether send and
     * submit read and check the captcha field, and a successful SMS send sets it back to null.
     */
    private CaptchaData mCaptcha;
    /**
     * Value from the last successful SMS send. It is passed back on a resend to the same full
     * number and added to the submit params when non-empty; it is reset to null when the full
     * number changes.
     */
    private String mVt;
    /**
     * Phone field as read at the real submit; the success listener masks it for the display name.
     */
    private String mSetUserPhoneNumber;
    private boolean mSendAgainPending;
    private String mAccessToken;
    private String mOpenId;
    private String mPlatformName;
    private AccountCustomDialog mSendAgainDialog;
    private AccountCustomDialog mSetUserInfoDialog;
    private LoginResultInterceptor mLoginResultInterceptor;
    /**
     * Defaults, replaced in onCreate from the bundle or refilled there when the bundle value is
     * empty.
     */
    private String mHeadType = "s";
    private String mFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String mSkipFill;
    /**
     * Country code plus number of the last SMS send; comparing against it decides whether mVt is
     * kept.
     */
    private String mOldPhoneNumber;
    /**
     * Set to the default country in onCreate before initView, and replaced on country selection;
     * supplies the code prefix and the validation pattern.
     */
    private Country mCountry;
    //检测是否支持国际号码或者国内手机号码
    private boolean mSupportOversea;

    /**
     * Every callback closes the send dialog first, which also clears mSendAgainPending so another
     * send can start.
     */
    private final ISendSmsCodeListener mSendSmsCodeListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo result) {
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            mVt = result.vt;
            // With the captcha cleared, the next send no longer reads or checks the captcha field.
            mCaptcha = null;
            // 下发短信(SMS)成功之后的动作
            if (mView != null) {
                mView.showSmsCountdown();
            }

        }

        @Override
        public void onSmsCodeError(int what, int stateCode, String errorMsg) {
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, what, stateCode,
                      																		errorMsg));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            // No SMS is sent here; the user must enter the fetched captcha and send again.
            closeSendDialog();
            doCommandDownCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            closeSendDialog();
            doCommandDownCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

    };
    private boolean mCaptchaPending;
    /**
     * Each callback clears mCaptchaPending before handling, so a refresh can be requested again.
     */
    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        public void onCaptchaError(int stateCode) {
            mCaptchaPending = false;
            handleCaptchaError(stateCode);
        }

        public void onCaptchaSuccess(CaptchaData captcha) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captcha);
        }
    };
    private boolean mSetUserInfoPending;
	/**
	 * Compared with errno in doCheckPwd's error callback; only this value hides the password row
	 * there.
	 */
	private final int ERROR_ACCOUNT_EXIST = 1037;
	private boolean mCheckPwdPending = false;
	/**
	 * When true, submit checks the password and verifies it with CheckPwd before the real request.
	 */
	private boolean mIsShowPwdLayout = false;

    /**
     * On timeout the dialog is dismissed and the flag cleared, so the user can try again.
     */
    private final AccountCustomDialog.ITimeoutListener mSendAgainDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mSendAgainPending = false;
        }
    };

    private final AccountCustomDialog.ITimeoutListener mSetUserInfoTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mSetUserInfoPending = false;
        }
    };

    private final IQucRpcListener mSetUserInfoListener = new IQucRpcListener() {
        @Override
        public void onRpcError(int what, int stateCode, String errorMsg, RpcResponseInfo origin) {
            closeSetUserInfoDialog();
            // Passes the error to the inherited handleLoginError with null and 0 as the last two
            // arguments.
            handleLoginError(what, stateCode, errorMsg, null, 0);
        }

        @Override
        public void onRpcSuccess(RpcResponseInfo origin) {
            mSetUserInfoPending = false;
            RpcAuthInfo auth = (RpcAuthInfo)origin;
            // An empty access token leads to finishing the login with the returned user info. A
            // non-empty one shows the password row and closes the dialog, so the user submits
            // again with a password.
            if (TextUtils.isEmpty(auth.getAccessToken())) {
                UserTokenInfo result = auth.getUserInfo();
                String mobileMask = MobileMaskUtil.mask(mView.getCountryCode()+mSetUserPhoneNumber);
                // Display name: the masked country code plus phone when a phone was read, else the
                // nickname, falling back to the username when the nickname is empty.
                result.u = TextUtils.isEmpty(mSetUserPhoneNumber)
                        ? TextUtils.isEmpty(result.mNickname) ? result.mUsername
                        : result.mNickname
                        : mobileMask;
                result.mPlatformName = mPlatformName;
                // 保存最近使用的登录方式
                LastLoginPlatformSaver lastLoginPlatformSaver = new LastLoginPlatformSaver(mActivity);
                lastLoginPlatformSaver.saveData(mPlatformName);
                // Created on first use and reused for later results.
                if (null == mLoginResultInterceptor) {
                    mLoginResultInterceptor = new LoginResultInterceptor(mActivity, CompleteUserInfoPresenter.this);
                }
                mLoginResultInterceptor.dealLoginResult(result);
            } else {
				mIsShowPwdLayout = true;
				mView.showPasswordView(mIsShowPwdLayout);
                closeSetUserInfoDialog();
            }
        }
    };

    /**
     * Skip sends skip_fill "1" and complete sends "0". Country selection opens its view with
     * request code 17, the code onActivityResult checks.
     */
    private void initView() {
        mView.setJumpClickListener(new UserActionCallback() {

            @Override
            public void call() {
                doSetUserInfo("1");
            }

        });
		mView.setPhoneFocusChangeListener(new UserActionCallback() {
			@Override
			public void call() {
				doCheckPwd();
			}
		});
        mView.setSendSmsCodeListener(new UserActionCallback() {

            @Override
            public void call() {
                doCommandSendAgain();
            }

        });
        mView.setCompleteUserInfoListener(new UserActionCallback() {

            @Override
            public void call() {
                doSetUserInfo("0");
            }

        });

        mView.setSelectCountryListener(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country",null,17);
            }
        });
    }

    /**
     * Clears the pending flag before closing, matching closeSetUserInfoDialog.
     */
    private final void closeSendDialog() {
        mSendAgainPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendAgainDialog);
    }

    /**
     * Uses the no-toast check, so an invalid number on focus change just ends with no message.
     * mCheckPwdPending stops a second check while one is running.
     */
    private void doCheckPwd() {
        if (mCheckPwdPending || mView == null) {
            return;
        }
		final String phoneNumber = mView.getPhoneNumber();
		if (!AccountCheckUtil.isPhoneNumberValidNoToast(mActivity, phoneNumber, mCountry.getPattern())) {
			return;
		}
		mCheckPwdPending = true;
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {

			@Override
			public void onRpcError(int what, int errno, String response,
					RpcResponseInfo origin) {
				mCheckPwdPending = false;
				// Other error codes leave the password row as it was.
				if (errno == ERROR_ACCOUNT_EXIST) {
					mIsShowPwdLayout = false;
					if (mView != null) {
						mView.showPasswordView(mIsShowPwdLayout);
					}
				}
			}

			@Override
			public void onRpcSuccess(RpcResponseInfo origin) {
				mCheckPwdPending = false;
				// errno 0 shows the row; any other errno in a successful response hides it.
				if (origin.errno == 0) {
					mIsShowPwdLayout = true;
				} else {
					mIsShowPwdLayout = false;
				}
				mView.showPasswordView(mIsShowPwdLayout);
			}
        }).request("CommonAccount.checkAccountExist",
                new HashMap<String, String>() {
					{
						// The account is the country code joined to the typed number.
						put("account", (mCountry.getCountryCode() + phoneNumber));
						put("type", "2");
					}
				}, null, null, CoreConstant.ResponseDataType.RESPONSE_STRING);
    }

    /**
     * The flag is cleared only in mCaptchaListener, so at most one captcha fetch runs at a time.
     */
    private final void doCommandDownCaptcha() {
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        Captcha api = new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener);
        api.getCaptcha();
    }

    private void doCommandSendAgain() {
        // The keyboard is hidden even when the method returns early.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        if (mSendAgainPending) {
            return;
        }
        String phoneNumber = mView.getPhoneNumber();
        //检测手机号码是否合法
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, mCountry.getPattern())) {
            return;
        }

        // Both stay empty strings when no captcha has been fetched.
        String captcha = "";
        String sc = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }
        
        if(mCaptcha!=null){
            sc = mCaptcha.sc;
        }

        // 校验验证码
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }
        if (mCaptcha != null) {
            // 校验验证码
            if (!CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                return;
            }
        }
        // 标记正在下发
        mSendAgainPending = true;
        // 显示正在下发的进度提示框
        mSendAgainDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                4, mSendAgainDialogTimeoutListener);


        // Scene "12" and condition "0" are passed as they are.
        SendSmsCode api = new SendSmsCode.Builder(mActivity).clientAuthKey(
                ClientAuthKey.getInstance()).smsScene("12").condition(
                "0").listener(mSendSmsCodeListener).build();

        String fullPhoneNumber = mCountry.getCountryCode() + phoneNumber;
        // For example, sending twice to code A plus number 123 keeps mVt for the second send.
        // Changing either part gives a different string, so the stored number is replaced and mVt
        // is cleared before sending.
        if (TextUtils.isEmpty(mOldPhoneNumber) || !fullPhoneNumber.equals(mOldPhoneNumber)) {
            mOldPhoneNumber = fullPhoneNumber;
            mVt = null;
        }

        // mOldPhoneNumber now equals fullPhoneNumber.
        api.send(mOldPhoneNumber, sc, captcha, mVt);

    }


    /**
     * Reads the phone field before the request so the success listener can mask it. The parser
     * returns null when RpcAuthInfo.from cannot read the response string.
     */
    private void doRealSetUserInfo(Map<String, String> params) {
        QucRpc api = new QucRpc(mActivity, ClientAuthKey.getInstance(), mSetUserInfoListener);
        mSetUserPhoneNumber = mView.getPhoneNumber();

        api.request("CommonAccount.oauthLoginNew", params, null, null, new QucRpc.RpcParserListener() {
            @Override
            public RpcResponseInfo parser(String rpcString) {
                RpcAuthInfo result = new RpcAuthInfo();
                if (result.from(rpcString)) {
                    return result;
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * With skipFill "1" only the base params are sent. With "0" the phone, captcha, SMS code and
     * password are checked first, and any failed check returns before the dialog is shown.
     */
    private void doSetUserInfo(String skipFill) {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        if (mSetUserInfoPending) {
            return;
        }


        final Map<String, String> params = new HashMap<String, String>();
        params.put("platform", mPlatformName);
        params.put("skip_fill", skipFill);
        params.put("access_token", mAccessToken);
        params.put("openid", mOpenId);
        params.put("head_type", mHeadType);
        params.put("fields", mFields);

        if (skipFill.equals("0")) {
            String phoneNumber = mView.getPhoneNumber();

            //检测手机号码是否合法
            if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, mCountry.getPattern())) {
                return;
            }

            String captcha = "";
            // 如果图片验证码区域可见，也就是当前已经显示图片验证码
            if (mView.isCaptchaVisiable()) {
                if (mCaptcha != null) {
                    captcha = mView.getCaptcha();
                }
                // 校验验证码
                if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                    return;
                }
            }
            String phoneCode = mView.getSmsCode();
            // 校验验证码
            if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, phoneCode)) {
                return;
            }
			String password = mView.getPassword();
			// The password is checked only when its row is shown, but it is added whenever it is
			// non-empty.
			if (mIsShowPwdLayout) {
				if (!PasswordCheckUtil.isPasswordValid(mActivity, password)) {
					return;
				}
			}
            params.put("mobile", (mCountry.getCountryCode() + phoneNumber));
			if (!TextUtils.isEmpty(password)) {
				// The MD5 hash of the password is sent, not the typed text.
				params.put("password", MD5Util.getMD5code(password));
			}
            params.put("smscode", phoneCode);
            if (!TextUtils.isEmpty(mVt)) {
                params.put("vt", mVt);
            }
        }
        // 标记正在完善资料并显示进度提示框
        showSetUserInfoDialog();
		// The dialog and pending flag are already set here, so both branches rely on their
		// callbacks to clear them.
		if (mIsShowPwdLayout && skipFill.equals("0")) {
			CheckPwd checkPwd = new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {

				@Override
				public void onSuccess() {
					// Runs only after the password check succeeds; the params were built before
					// the check.
					doRealSetUserInfo(params);
				}

				@Override
				public void onError(int w, int errno, String error) {
					mSetUserInfoPending = false;
					closeSetUserInfoDialog();
					ToastManager.getInstance().showToast(mActivity,
							ErrorMessageManager.getErrorMessage(mActivity, w, errno, error));
				}
			});
			// Reads the number and password from the view again, without the country code prefix.
			checkPwd.check(mView.getPhoneNumber() , mView.getPassword());
		} else {
			doRealSetUserInfo(params);
		}
    }

    /**
     * Builds the toast text from ErrorMessageManager with 10002 as the first code and an empty
     * message.
     */
    private final void handleCaptchaError(int resultCode) {
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager
                        .getErrorMessage(mActivity, 10002, resultCode, ""));
    }

    /**
     * The captcha is stored before decoding. decodeByteArray returns null on bad data, so
     * setDensity then throws; the catch resets mCaptcha and shows the captcha error toast.
     */
    private final void handleCaptchaSuccess(CaptchaData result) {
        mCaptcha = result;
        byte[] bytes = result.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            bitmap.setDensity(240);
            if (mView != null) {
                // The refresh callback fetches a new captcha through the same pending guard.
                mView.showCaptcha(bitmap, new UserActionCallback() {
                    @Override
                    public void call() {
                        doCommandDownCaptcha();
                    }

                });
            }
        } catch (Throwable e) {
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 17, RESULT_OK and oversea support enabled replaces
        // mCountry, using the parcelable under "data".
        if (requestCode == 17&&resultCode == Activity.RESULT_OK && mSupportOversea){
            mCountry = data.getParcelableExtra("data");
            mView.showCountry(mCountry.getCountryCode(),mCountry.getCountryName());
        }

    }

    /**
     * The bundle here carries the keys written by generateArgs along with other options. mCountry
     * is set before initView so the view callbacks always find a country.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate((savedInstanceState));
        mCountry = CountrySelectUtil.getDefaultCountry(mActivity);
        initView();
        mAccessToken = savedInstanceState.getString(KEY_ACCESS_TOKEN);
        mOpenId = savedInstanceState.getString(KEY_OPEN_ID);
        mPlatformName = savedInstanceState.getString(KEY_PLATFORM_NAME);
        mHeadType = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        // Tries oauth_user_info_fields, then user_info_fields, then the default list.
        mFields = savedInstanceState.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(mFields)) {
            mFields = savedInstanceState.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(mFields)) {
            mFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        mSkipFill = savedInstanceState.getString("socialize_login_set_userinfo");
        // The skip button is hidden when the skip-fill value is "2" or the show-jump flag is false
        // (it defaults to true). For example, "0" with the flag missing gives VISIBLE, unless the
        // next step hides it.
        int jumpVisible = ("2".equals(
                mSkipFill) || !savedInstanceState.getBoolean(CompleteUserInfoEnterPresenter.KEY_IS_SHOW_JUMP, true))
                ? View.GONE : View.VISIBLE;

        // A true must-set-info flag hides the button whatever the earlier result was.
        jumpVisible = savedInstanceState.getBoolean(KEY_MUST_SET_INFO, false)
                ? View.GONE : jumpVisible;

        mView.setJumpBtnVisibility(jumpVisible);

        // This flag decides whether country selection is shown and whether a returned country is
        // accepted.
        mSupportOversea = savedInstanceState.getBoolean("support_oversea_type",false);
        mView.showCountrySelectView(mSupportOversea);

    }

    /**
     * Removes the focus listener so no account check starts, then closes both dialogs before the
     * base teardown.
     */
    @Override
    public void onDestroy() {
        if (mView != null) {
            mView.setPhoneFocusChangeListener(null);
        }
        CloseDialogUtil.closeDialogsOnDestroy(mSetUserInfoDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mSendAgainDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Clears the flag together with closing, so a new submit is not blocked.
     */
    public void closeSetUserInfoDialog() {
        mSetUserInfoPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSetUserInfoDialog);
    }

    /**
     * Sets the flag and keeps the dialog; the timeout listener or closeSetUserInfoDialog undoes
     * both.
     */
    public void showSetUserInfoDialog() {
        mSetUserInfoPending = true;
        mSetUserInfoDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                9, mSetUserInfoTimeoutListener);
    }

}
