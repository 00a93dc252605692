/*
 * Shared base for the account activities. It gives AppViewActivity the prompt, error, toast and
 * busy dialog classes plus a SampleJump navigator, copies the launching intent's extras into
 * mArgsBundle during onCreate, and hides the soft keyboard on every resume.
 */
package com.qihoo360.accounts.ui.a;

import android.os.Bundle;

import com.qihoo360.accounts.ui.DoingDialog;
import com.qihoo360.accounts.ui.ErrorDialog;
import com.qihoo360.accounts.ui.PromptDialog;
import com.qihoo360.accounts.ui.ToastDialog;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IJump;
import com.qihoo360.accounts.ui.base.SampleJump;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;
import com.qihoo360.accounts.ui.base.v.IPromptDialog;
import com.qihoo360.accounts.ui.tools.AlertUiVersion;

public abstract class BaseAddAccountActivity extends AppViewActivity {
	//param bundle for input param
	protected Bundle mArgsBundle;

	@Override protected Class<? extends IPromptDialog> createPromptDialog() {
		return PromptDialog.class;	
	}
	
	@Override protected Class<? extends IErrorDialog> createErrorDialog() {
		return ErrorDialog.class;	
	}

	@Override protected Class<? extends IErrorDialog> createToastDialog() {
		return ToastDialog.class;	
	}
	
	@Override protected Class<? extends IDoingDialog> createDoingDialog() {
		return DoingDialog.class;	
	}
	
	@Override
	protected IJump createJumpManager() {
		return new SampleJump(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This is null when the intent carries no extras, so subclasses read mArgsBundle only
		// after super.onCreate and check it for null.
		mArgsBundle = getIntent().getExtras();
		if(mArgsBundle != null) {
			// Passes on the nested custom request params bundle, which getBundle returns as null
			// when that key is absent.
			AlertUiVersion.setAlertUiVersion(mArgsBundle.getBundle("qihoo_account_custome_request_params"));
		}
	}
	
	@Override protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, not only the first, so the keyboard is also hidden when returning
		// from another screen.
		super.onResume();
		// 页面一进来隐藏键盘
		KeyboardUtil.hideSoftInput(this);
	}

}
