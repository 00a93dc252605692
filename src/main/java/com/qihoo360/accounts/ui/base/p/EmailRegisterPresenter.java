/*
 * Drives an email sign-up screen: onResume wires the view's register, send-code and
 * switch-to-mobile actions, and doRegister validates the typed email, emailed code, optional
 * captcha and password. It then checks the password with CheckPwd and, if that passes, submits
 * everything through EmailRegister. Each network request has its own pending flag that blocks
 * repeat taps; the request's listener or the loading dialog's timeout clears it. A captcha is
 * first fetched when registration reports one is needed or wrong, and once stored it must be
 * filled in for later submissions. A successful registration goes first to an optional listener
 * taken from the arguments, then to the activity.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.EmailRegister;
import com.qihoo360.accounts.api.auth.SendEmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.EmailActiveHelper;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
// import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IEmailRegisterView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

/**
 * mActivity and mView come from AbsBasePresenter; every listener below uses them on callback.
 */
public class EmailRegisterPresenter extends AbsBasePresenter<IEmailRegisterView> {

	private static final String TAG = "EmailRegister";

	/**
	 * Keeps the onCreate arguments so they can be forwarded to the mobile register view and, on
	 * the account-exists path, extended with auto-login data.
	 */
	private Bundle mJumpBundle;

	private IAccountListener mAccountListener;

	/**
	 * Set only on the account-exists error path, and kept so that stop, destroy and its own OK
	 * button can close it.
	 */
	private Dialog mRegErrorDialog;
	/**
	 * Loading dialog covering both the password check and the register call; closeLoadingDialog
	 * closes it on every outcome.
	 */
	private AccountCustomDialog mRegistingDialog;

	// 是否需要邮箱激活 add_email_type
	private boolean mIsNeedActiveEmail = true;

	// 是否来自手机号注册
	private boolean mIsComeFromPhoneRegist = false;

	// 发送邮箱激活码
	private AccountCustomDialog mSendEmsCodeDialog;

	/**
	 * Timeout hook for the send-code loading dialog; clearing the pending flag here lets the user
	 * retry even if the request never answers.
	 */
	private final AccountCustomDialog.ITimeoutListener mSendEmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {

		@Override
		public void onTimeout(Dialog dialog) {
			mSendEmsCodePending = false;
			dialog.dismiss();
		}
	};

	/**
	 * Set while a send-code request is in flight; doCommandSendEmsCode returns early while it is
	 * true.
	 */
	private boolean mSendEmsCodePending = false;
	/**
	 * Built once on the first send and reused afterwards, so every later send keeps the same
	 * method, condition and listener.
	 */
	private SendEmsCode mSendEmsCode;

	/**
	 * Both outcomes clear the pending flag and close the loading dialog; only success starts the
	 * view's countdown.
	 */
	private final ICommonListener mListener = new ICommonListener() {

		@Override
		public void onError(int mainErrCode, int subErrCode, String msg) {
			mSendEmsCodePending = false;
			ToastManager.getInstance().showToast(mActivity,
					ErrorMessageManager.getErrorMessage(mActivity,
							mainErrCode, subErrCode, msg));
			closeSendSmsCodeDialog();
		}

		@Override
		public void onSuccess(RpcResponseInfo info) {
			mSendEmsCodePending = false;

			closeSendSmsCodeDialog();

			// 请注意查收邮件
			ToastManager.getInstance().showToast(
					mActivity,
					ResourceReadUtils.getString(mActivity,
							R.string.qihoo_accounts_toast_ems_send_success));
			mView.showSendSmsCountDown120s();
		}
	};

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~验证码逻辑 start
	private CaptchaData mCaptcha = null;
	private boolean mCaptchaPending = false;

	/**
	 * Both callbacks clear the pending flag before handling, so the refresh action attached to the
	 * shown image can request a new captcha straight away.
	 */
	private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
		@Override
		public void onCaptchaError(int result) {
			mCaptchaPending = false;
			handleCaptchaError(result);
		}

		@Override
		public void onCaptchaSuccess(CaptchaData data) {
			mCaptchaPending = false;
			handleCaptchaSuccess(data);
		}
	};

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~验证码逻辑 end

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~注册逻辑 start

	private final AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
		@Override
		public void onTimeout(Dialog dialog) {
			// Dismisses the register loading dialog and frees the register flag, so a request that
			// never answers does not block further taps.
			dialog.dismiss();
			mRegisterPending = false;
		}
	};

	/**
	 * Set after all input checks pass; cleared by every mRegListener outcome, by a CheckPwd error
	 * or by the dialog timeout, but not by CheckPwd success, which hands over to EmailRegister.
	 */
	private boolean mRegisterPending = false;

	private final IRegisterListener mRegListener = new IRegisterListener() {

		@Override
		public void onRegError(int mainErrCode, int subErrCode, String msg) {
			mRegisterPending = false;
			closeLoadingDialog();

			// 判断是否是需要提示网络
			ErrorMessageManager.isNetErrorCode(subErrCode);

			handleRegError(mainErrCode, subErrCode, msg);
		}

		@Override
		public void onRegNeedCaptcha() {
			// Fetches a captcha; the user has to submit again, and the stored captcha then makes
			// doRegister require and send it.
			mRegisterPending = false;
			closeLoadingDialog();
			doCommandCaptcha();
		}

		@Override
		public void onRegSuccess(UserTokenInfo info) {
			mRegisterPending = false;

			// 保存最后登录的登录方式（默认360登录）
			new LastLoginPlatformSaver(mActivity)
					.saveData("default_360");

			closeLoadingDialog();

			// The external listener gets the first chance; if it returns true, the activity's own
			// success handling is skipped.
			if (mAccountListener != null)
				if (mAccountListener.handleRegisterSuccess(mActivity, info))
					return;
			mActivity.handleRegisterSuccess(info);
		}

		@Override
		public void onRegWrongCaptcha(int mainErrCode, int subErrCode,
				String msg) {
			// Requests a fresh captcha because the old one is spent; a toast appears only when the
			// server gave a non-empty message.
			mRegisterPending = false;
			closeLoadingDialog();
			doCommandCaptcha();

			if (!TextUtils.isEmpty(msg)) {
				ToastManager.getInstance().showToast(
						mActivity,
						ErrorMessageManager.getErrorMessage(mActivity,
								mainErrCode, subErrCode, msg));
			}
		}
	};

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~注册逻辑 end
	public EmailRegisterPresenter() {
	}

	/**
	 * Builds arguments holding only the from-phone-register flag, under the same key that onCreate
	 * reads back.
	 */
	public static Bundle generateArgs(boolean isComeFromPhoneRegist) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("qihoo_account_register_email_from_sms",
				isComeFromPhoneRegist);
		return bundle;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The bundle must not be null: the try block would swallow a NullPointerException, but the
		// getInt below would not.
		mJumpBundle = bundle;

		// A value that is not an IAccountListener throws ClassCastException, which is caught and
		// leaves the listener null; a missing key yields null directly.
		try {
			mAccountListener = (IAccountListener) bundle
					.getSerializable("qihoo_account_callback_listener");
		} catch (Exception e) {
			mAccountListener = null;
		}

		// Only the low eight bits are tested: the default 65280 has a low byte of 0, so activation
		// stays required, while a value of 1 gives 1 and turns it off.
		int addEmailType = bundle.getInt("add_email_type", 65280);
		int addEmailTypeVerify = addEmailType & 0xff;
		if (addEmailTypeVerify != 0) {
			mIsNeedActiveEmail = false;
		}

		mIsComeFromPhoneRegist = bundle.getBoolean(
				"qihoo_account_register_email_from_sms", false);
	}

	@Override
	public void onDestroy() {
		CloseDialogUtil.closeDialogsOnDestroy(mRegistingDialog);
		CloseDialogUtil.closeDialogsOnDestroy(mRegErrorDialog);

		// SmsObserverUtil.clearCountDownTimer(); // UNJOINED: sms-login
		CloseDialogUtil.closeDialogsOnDestroy(mSendEmsCodeDialog);

		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Closes the same dialogs as onDestroy, so leaving the screen removes any loading or error
		// dialog still showing.
		CloseDialogUtil.closeDialogsOnDestroy(mRegistingDialog);
		CloseDialogUtil.closeDialogsOnDestroy(mRegErrorDialog);

		// SmsObserverUtil.clearCountDownTimer(); // UNJOINED: sms-login
		CloseDialogUtil.closeDialogsOnDestroy(mSendEmsCodeDialog);

		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view callbacks are set again on every resume, each one routing a user tap into one
		// of the presenter's commands.
		mView.setRegisterAction(new UserActionCallback() {

			@Override
			public void call() {
				doRegister();
			}
		});

		mView.setSendSmsListener(new UserActionCallback() {

			@Override
			public void call() {
				doCommandSendEmsCode();
			}
		});

		mView.setMobileRegisterAction(new UserActionCallback() {

			@Override
			public void call() {
				showView("qihoo_account_mobile_register",
						mJumpBundle);
			}
		});
	}

	private void closeSendSmsCodeDialog() {
		CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendEmsCodeDialog);
	}

	private void doCommandSendEmsCode() {
		// The keyboard is hidden before the pending check, so even a tap that is ignored still
		// dismisses it.
		KeyboardUtil.hideSoftInput(mActivity);

		if (mSendEmsCodePending)
			return;

		String email = mView.getEmail();

		if (!AccountCheckUtil.isEmailValid(mActivity, email)) {
			return;
		}

		// The flag is set before the dialog and the request start, so a second tap during setup is
		// rejected.
		mSendEmsCodePending = true;

		mSendEmsCodeDialog = LoadingDialogManager.getInstance()
				.showDoingDialog(mActivity, 5, mSendEmsCodeTimeOutListener);

		if (mSendEmsCode == null) {
			SendEmsCode.Builder builder = new SendEmsCode.Builder(mActivity);

			mSendEmsCode = builder
					.clientAuthKey(ClientAuthKey.getInstance())
					.method("CommonAccount.sendCodeByEmail")
					.condition("2").listener(
							mListener).build();
		}

		mSendEmsCode.send(email);
	}

	// 注册信息提交
	private void doRegister() {
		// Checks run in a fixed order (protocol, email, emailed code, captcha, password), and the
		// first failure returns before the pending flag is set, so nothing is sent.
		KeyboardUtil.hideSoftInput(mActivity);

		if (mView == null)
			return;

		if (mRegisterPending) {
			return;
		}

		// 是否已经勾选同意
		if (!mView.isProtocolChecked()) {
			ToastManager.getInstance().showToast(
					mActivity,
					ErrorMessageManager.getErrorMessage(mActivity,
							10002, 201010, ""));
			return;
		}

		final String email = mView.getEmail();
		// 检查用户输入是否是有效的邮箱
		if (!AccountCheckUtil.isEmailValid(mActivity, email)) {
			return;
		}

		final String ems_code = mView.getSmsCode();
		// 检查用户输入是否是有效的邮箱验证码
		if (!CaptchaCheckUtil.isEmailCodeValidate(mActivity, ems_code)) {
			return;
		}

		String captcha = "";
		if (mCaptcha != null) {
			captcha = mView.getCaptcha();
		}

		// With no stored captcha, both sc and uc are empty strings; with one, sc is taken from the
		// stored data only when the user typed something.
		final String sc = mCaptcha != null && !TextUtils.isEmpty(captcha)
				? mCaptcha.sc : "";
		if (mCaptcha != null
				&& !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha))
			return;

		final String uc = captcha;

		final String password = mView.getNewPassword();

		if (!PasswordCheckUtil.isPasswordValid(mActivity, password)) {
			return;
		}

		mRegisterPending = true;

		mRegistingDialog = LoadingDialogManager.getInstance().showDoingDialog(
				mActivity, 2, mDialogTimeoutListener);

		// 密码检测
		new CheckPwd(mActivity, ClientAuthKey.getInstance(),
				new ICheckPwdListener() {

					@Override
					public void onError(int mainErrCode, int subErrCode,
							String msg) {
						mRegisterPending = false;

						closeLoadingDialog();

						ToastManager.getInstance().showToast(
								mActivity,
								ErrorMessageManager.getErrorMessage(mActivity,
										mainErrCode, subErrCode, msg));
					}

					@Override
					public void onSuccess() {
						// The register request is built only after the server accepts the
						// password, and mRegListener takes over clearing the pending flag.
						EmailRegister register = new EmailRegister(mActivity,
								ClientAuthKey.getInstance(), mRegListener);
						register.registerEmail(email, password, sc, uc, ems_code);
					}
				}).check(email, password);

	}

	private void closeLoadingDialog() {
		CloseDialogUtil.closeDialogsOnCallback(mActivity, mRegistingDialog);
	}

	private void doCommandCaptcha() {
		// Skips the request while another captcha fetch is still running, so repeated
		// wrong-captcha replies or refresh taps start at most one fetch at a time.
		if (mCaptchaPending)
			return;

		mCaptchaPending = true;

		Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(),
				mCaptchaListener);
		captcha.getCaptcha();
	}

	private final void handleCaptchaError(int result) {
		ToastManager.getInstance().showToast(
				mActivity,
				ErrorMessageManager.getErrorMessage(mActivity,
						10002, result, ""));
	}

	private final void handleCaptchaSuccess(CaptchaData data) {
		// This is stored before decoding and cleared again if the image cannot be shown.
		mCaptcha = data;
		byte[] bytes = data.bytes;

		// decodeByteArray returns null for bytes it cannot decode; setDensity then throws, and the
		// catch clears mCaptcha so that submissions go back to sending no captcha.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = 1;
			Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
					options);
			bmp.setDensity(DisplayMetrics.DENSITY_HIGH);
			// The refresh action passed to the view calls doCommandCaptcha, which replaces
			// mCaptcha when the new image arrives.
			mView.showCaptcha(bmp, new UserActionCallback() {

				@Override
				public void call() {
					doCommandCaptcha();
				}
			});
		} catch (Throwable e) {
			mCaptcha = null;
			ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
		}
	}

	private void registerActiveEmail() {
		EmailActiveHelper.setEmailName(mActivity, mView.getEmail());
		EmailActiveHelper.setEmailPwd(mActivity, mView.getNewPassword());

		showView("qihoo_account_register_email_active", null);
	}

	private final void handleRegError(int mainErrCode, int subErrCode,
			String msg) {
		// Sub-code 1037 is remapped to 201014 and shown in a dialog that highlights the email,
		// instead of a toast; cancel and close just dismiss it.
		if (subErrCode == 1037) {
			subErrCode = 201014;
			CharSequence message = getRegisterExistErrorMessage(mView
					.getEmail());
			mRegErrorDialog = ErrorDialogManager.getInstance()
					.showEmphaticContentErrorDialog(mActivity,
							new ErrorDialogManager.ErrorDialogOnClickListener() {

								@Override
								public void onClick(Dialog dialog, int viewId) {
									if (viewId == R.id.qihoo_accounts_dialog_cancel
											|| viewId == R.id.qihoo_accounts_dialog_close) {
										dialog.dismiss();
									} else if (viewId == R.id.qihoo_accounts_dialog_ok) {
										// OK closes this dialog, merges the email and password
										// auto-login data into mJumpBundle, and opens the login
										// view with the same data.
										CloseDialogUtil
												.closeDialogsOnCallback(
														mActivity,
														mRegErrorDialog);

										Bundle bundle = QihooAccountLoginPresenter
												.generateAutoLoginBundle(
														mView.getEmail(),
														mView.getNewPassword());

										mJumpBundle.putAll(bundle);

										showView(
												"qihoo_account_login_view",
												bundle, true);
									}
								}
							},
							2,
							mainErrCode, subErrCode, message);
		} else {
			ToastManager.getInstance().showToast(
					mActivity,
					ErrorMessageManager.getErrorMessage(mActivity,
							mainErrCode, subErrCode, msg));
		}

		// The external listener is notified after the toast or dialog has already been shown,
		// whatever it returns.
		if (mAccountListener != null) {
			if (mAccountListener.handleRegisterError(mainErrCode, subErrCode,
					msg))
				return;
		}
	}

	// 注册时账户已存在
	private CharSequence getRegisterExistErrorMessage(String phoneNum) {
		// Colors the whole given text with the view's register-account color, then places it after
		// a leading string and before two trailing strings.
		SpannableString ss = new SpannableString(phoneNum);
		ss.setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()), 0,
				phoneNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(ResourceReadUtils.getString(mActivity,
				R.string.qihoo_accounts_dialog_error_reg_email_message_default_first));
		ssb.append(ss);
		ssb.append(ResourceReadUtils.getString(mActivity,
				R.string.qihoo_accounts_dialog_error_reg_message_default_last));
		ssb.append(ResourceReadUtils.getString(mActivity,
				R.string.qihoo_accounts_dialog_error_reg_message_prompt_last));

		return ssb;
	}
}
