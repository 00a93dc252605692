/*
 * Hosts the full set of account pages in a plain full-screen container that can block touches.
 * onCreate applies the status-bar mode and orientation from the extras that the base onCreate
 * stored in mArgsBundle. The base class's onAnimationStart and onAnimationEnd hooks bracket each
 * page animation, and between them the container ignores touches and Back is dropped. initAllPages
 * registers the same page names as AddAccountActivity, and adds the three optional fragments only
 * when their classes load.
 */
package com.qihoo360.accounts.ui.a;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.tools.ScreenSizeUtil;
import com.qihoo360.accounts.ui.tools.StatusBarUtils;
import com.qihoo360.accounts.ui.v.BindMobileFragment;
import com.qihoo360.accounts.ui.v.CaptchaVerifyViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEmailViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEnterViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoViewFragment;
import com.qihoo360.accounts.ui.v.CountrySelectFragment;
import com.qihoo360.accounts.ui.v.EmailRegisterFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewOtherFragment;
import com.qihoo360.accounts.ui.v.MobileRegisterFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdEmailViewFragment;
// import com.qihoo360.accounts.ui.v.ModifyPwdEnterViewFragment; // UNJOINED: accounts-pages
import com.qihoo360.accounts.ui.v.ModifyPwdViewFragment;
import com.qihoo360.accounts.ui.v.MultiBindViewFragment;
import com.qihoo360.accounts.ui.v.PhonePasswordLoginViewFragment;
import com.qihoo360.accounts.ui.v.QihooAccountLoginViewFragment;
import com.qihoo360.accounts.ui.v.RegisterEmailActiveViewFragment;
import com.qihoo360.accounts.ui.v.SecWaysFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneVerifyViewFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneViewFragment;
import com.qihoo360.accounts.ui.v.SmsVerifyViewFragment;
import com.qihoo360.accounts.ui.v.VerifySecWayEmailFragment;
import com.qihoo360.accounts.ui.v.WebViewFragment;
import com.qihoo360.accounts.ui.widget.BaseTouchFrameLayout;

public class FullScreenAddAccountActivity extends BaseAddAccountActivity {
    //动画过程中不响应返回键
    private boolean mIsCanBack = true;

    @Override
    protected FrameLayout createContainer() {
       // This must stay a BaseTouchFrameLayout, because both animation hooks cast getContainer()
       // to that type.
       return new BaseTouchFrameLayout(this);

    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        ((BaseTouchFrameLayout) getContainer()).setEnableTouch(false);
        // Cleared for the length of the animation; onBackPressed checks it, and onAnimationEnd
        // sets it back.
        mIsCanBack = false;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        ((BaseTouchFrameLayout) getContainer()).setEnableTouch(true);
        mIsCanBack = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window goes fullscreen when the hide-status-bar extra is true; otherwise
        // StatusBarUtils sets the status bar background. Missing extras lead to the else branch.
        if (mArgsBundle != null
                && mArgsBundle.getBoolean("qihoo_account_is_hide_status_bar", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            StatusBarUtils.setStatusBarBackground(this);
        }

        // Both flags default to false when the key is absent or when there are no extras at all.
        boolean isSupportLandscape = mArgsBundle != null
                && mArgsBundle.getBoolean("qihoo_account_is_support_landscape", false);
        boolean isForceLandscape = mArgsBundle != null
                && mArgsBundle.getBoolean("qihoo_account_is_force_landscape", false);
        // A tablet with both the support and force flags gets sensor landscape. A tablet with
        // support but no force requests no orientation, so the current setting stays. A phone, or
        // a tablet without the support flag, is locked to portrait even when the force flag is
        // set.
        if(isSupportLandscape && ScreenSizeUtil.isTablet(this)){
            //平板支持设置成横屏，否则固定竖屏
            if(isForceLandscape){
                //为平板设置强制横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses that arrive during an animation are dropped, not delayed.
        if (mIsCanBack) {
            super.onBackPressed();
        }
    }




    @Override
    protected void initAllPages() {
        // Same name-to-fragment table as AddAccountActivity.initAllPages; keep the two in step if
        // a page name should open in both layouts.
        addPage("qihoo_account_login_view", QihooAccountLoginViewFragment.class);
        addPage("qihoo_account_phone_pwd_login_view", PhonePasswordLoginViewFragment.class);
        addPage("qihoo_account_sms_phone_login_view", SmsPhoneViewFragment.class);
        addPage("qihoo_account_sms_captcha_verify_view", CaptchaVerifyViewFragment.class);
        addPage("qihoo_account_sms_verify_view", SmsVerifyViewFragment.class);
        addPage("qihoo_account_web_view", WebViewFragment.class);
        addPage("qihoo_account_select_country", CountrySelectFragment.class);
        addPage("qihoo_account_find_pwd", FindPwdViewFragment.class);
        addPage("qihoo_account_find_pwd_other", FindPwdViewOtherFragment.class);
        addPage("qihoo_account_complete_user_info", CompleteUserInfoViewFragment.class);
        addPage("qihoo_account_complete_user_enter_info", CompleteUserInfoEnterViewFragment.class);
        addPage("qihoo_account_complete_user_email_info", CompleteUserInfoEmailViewFragment.class);
        addPage("qihoo_account_sec_ways", SecWaysFragment.class);
        addPage("qihoo_account_verify_sec_way_email", VerifySecWayEmailFragment.class);
        addPage("qihoo_account_bind_mobile", BindMobileFragment.class);
        addPage("qihoo_account_register_email_active", RegisterEmailActiveViewFragment.class);
        addPage("qihoo_account_mobile_register", MobileRegisterFragment.class);
        addPage("qihoo_account_email_register", EmailRegisterFragment.class);
        addPage("qihoo_account_modify_password_view", ModifyPwdViewFragment.class);
        addPage("qihoo_account_modify_password_email_view", ModifyPwdEmailViewFragment.class);
        // addPage("qihoo_account_modify_password_enter_view", ModifyPwdEnterViewFragment.class); // UNJOINED: accounts-pages
        addPage("qihoo_account_multi_bind_view", MultiBindViewFragment.class);
        addPage("qihoo_account_sms_phone_verify_view", SmsPhoneVerifyViewFragment.class);
        //umc相关页面
        try {
            // Each optional fragment is loaded by name in its own try block. A missing class
            // prints a stack trace and skips only that page.
            Class c = Class.forName("com.qihoo.socialize.quick.login.CMLoginFragment");
            addPage("qihoo_account_umc_cm_login_view", c);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class c = Class.forName("com.qihoo.socialize.quick.ct.CTLoginFragment");
            addPage("qihoo_account_umc_ct_login_view", c);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class c = Class.forName("com.qihoo.socialize.quick.res.CULoginFragment");
            addPage("qihoo_account_umc_cu_login_view", c);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
