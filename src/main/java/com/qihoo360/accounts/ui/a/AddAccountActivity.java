/*
 * Shows the account pages in a rounded panel that sits below a tappable spacer, slides in on
 * start, and can be dragged by a SwipeBackLayout. onSetContentView builds the view tree: a spacer
 * sized from the screen height, then the swipe layout wrapping the container that createContainer
 * supplies. The base class's page-animation hooks switch off touch on the container and ignore
 * Back while an animation runs. exitForBack plays the exit animations once, and only when they end
 * does it set the result and finish. initAllPages maps page names to fragment classes and adds
 * three optional ones only when their classes can be loaded.
 */
package com.qihoo360.accounts.ui.a;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.tools.DensityUtil;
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
import com.qihoo360.accounts.ui.widget.RcFrameLayout;
import com.qihoo360.accounts.ui.widget.SwipeBackLayout;

@SuppressWarnings({"deprecation"})
public class AddAccountActivity extends BaseAddAccountActivity implements
        SwipeBackLayout.SwipeBackListener {
    // Corner radii in dp for the container: 0 leaves a corner square, and 10 is converted to
    // pixels in createContainer.
    private static final int NO_CONNOR = 0;
    private static final int FRAME_CONNOR = 10;

    // Wraps the page container and is created in onSetContentView, which is why endShowView checks
    // it for null.
    private SwipeBackLayout mSwipeBackLayout;


    // Set on the first exitForBack call and never cleared, so further close requests during or
    // after the exit animation return at once.
    private boolean isExit = false;
    //动画过程中不响应返回键
    private boolean mIsCanBack = true;

    // Backdrop view that fades in when the content is set and fades out together with the
    // container on exit.
    private View mTranslucentView;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.add_account_layout);

        mTranslucentView = findViewById(R.id.qihoo_accounts_translucent_view);

        WindowManager windowManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // The spacer height is the smaller of the space left above a 580 dp panel and a tenth of
        // the screen height. For example, a 2000 px screen at density 3 gives min(2000 - 1740,
        // 200) = 200 px, and a 1280 px screen at density 2 gives min(1280 - 1160, 128) = 120 px.
        int margin_top = (int) Math.min(height - DensityUtil.dip2px(this, 580), height * 0.1f);

        LinearLayout root = (LinearLayout) findViewById(R.id.qihoo_accounts_linear_layout_content);
        View transparentNavi = new View(this);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, margin_top);
        // Added first, so the spacer sits above the swipe layout in the vertical root.
        root.addView(transparentNavi, lp1);
        //顶部留白区域，点击时收起键盘
        transparentNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEvent();
            }
        });

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.setOnSwipeBackListener(this);
        // getContainer() is the panel built by createContainer, and nesting it in the swipe layout
        // lets a drag move the whole panel.
        mSwipeBackLayout.addView(getContainer(), lp2);
        LinearLayout.LayoutParams lp_linear_main = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.addView(mSwipeBackLayout, lp_linear_main);

        // The panel enter animation and the backdrop fade-in both start as the content is set.
        Animation dialogEnter = AnimationUtils.loadAnimation(AddAccountActivity.this, R.anim.dialog_enter);
        getContainer().startAnimation(dialogEnter);
        Animation startAnimation = AnimationUtils.loadAnimation(AddAccountActivity.this, android.R.anim.fade_in);
        mTranslucentView.startAnimation(startAnimation);
    }

    @Override
    public void onClickEvent() {
        KeyboardUtil.hideSoftInput(this);
    }

    @Override
    protected void endShowView() {
        super.endShowView();
        if (mSwipeBackLayout != null) {
            // Lets the swipe layout update its scroll view after the base class finishes showing a
            // page. It is skipped if this runs before onSetContentView has built the layout.
            mSwipeBackLayout.updateScrollView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mArgsBundle is filled by the base onCreate, so it is read only after super.onCreate.
        // With no extras it is null, and the else branch runs.
        if (mArgsBundle != null
                && mArgsBundle.getBoolean("qihoo_account_is_hide_status_bar", false)) {
            // When the hide-status-bar extra is true, the window goes fullscreen instead of
            // getting a colored status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // On API 21 and above, the status bar gets the alpha black background color.
            // setStatusBarColor takes effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set
            // and FLAG_TRANSLUCENT_STATUS is cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // finally change the color
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.qihoo_accounts_alpha_black_bg));
            }
        }
        // Portrait is locked on every API level except 26, where no orientation is requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void exitForBack(final int resultCode, final Intent intent) {
        if (isExit) {
            return;
        }
        isExit = true;
        final Animation dialogExit = AnimationUtils.loadAnimation(AddAccountActivity.this, R.anim.dialog_exit);
        // Fill-after keeps the container and backdrop at their final exit frames, so they stay
        // hidden between the end of the animation and the close of the activity.
        dialogExit.setFillAfter(true);
        final Animation animationFadeOut = AnimationUtils.loadAnimation(AddAccountActivity.this, android.R.anim.fade_out);
        animationFadeOut.setFillAfter(true);
        getContainer().startAnimation(dialogExit);
        mTranslucentView.startAnimation(animationFadeOut);
        // Only the end of the container animation triggers the result; the fade-out is not waited
        // on separately.
        dialogExit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The result is set before finish, so the caller gets the given code and intent.
                // The zero transition stops a window animation from playing after the custom exit
                // has already run.
                setResult(resultCode, intent);
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored between the base onAnimationStart and onAnimationEnd callbacks; at other
        // times the normal handling applies.
        if (mIsCanBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected FrameLayout createContainer() {
        RcFrameLayout container = new RcFrameLayout(this);
        int corner = DensityUtil.dip2px(this, FRAME_CONNOR);
        // The first two corners are rounded by 10 dp in pixels, and the last two are left square.
        container.setCorner(corner, corner, NO_CONNOR, NO_CONNOR);
        return container;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        ((RcFrameLayout) getContainer()).setEnableTouch(false);
        mIsCanBack = false;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        ((RcFrameLayout) getContainer()).setEnableTouch(true);
        mIsCanBack = true;
    }

    @Override
    public void onViewPositionChanged(float rate, float offset) {
        // Any swipe movement reported by the swipe layout closes the soft keyboard.
        KeyboardUtil.hideSoftInput(this);
    }

    @Override
    protected void initAllPages() {
        // addPage pairs each page name with the fragment class that renders it.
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
            // The three optional login fragments are looked up by class name, each in its own try
            // block. If one is not on the classpath, its stack trace is printed and only that page
            // goes unregistered, while the others are still tried.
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
