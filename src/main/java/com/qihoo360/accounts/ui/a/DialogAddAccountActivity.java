/*
 * Shows the passive login page in a small centered window with all four corners rounded, and sends
 * any further navigation to a separate login activity. jump builds an intent for the activity that
 * LoginPageActivityTools picks, carrying the page data, this activity's own extras and the target
 * page name, and starts it under REQUEST_LOGIN. When that activity returns anything but a cancel,
 * onActivityResult passes the result to the caller and this window closes.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.base.IJump;
import com.qihoo360.accounts.ui.tools.DensityUtil;
import com.qihoo360.accounts.ui.tools.LoginPageActivityTools;
import com.qihoo360.accounts.ui.v.QihooAccountsPassiveLoginViewFragment;
import com.qihoo360.accounts.ui.widget.RcFrameLayout;

public class DialogAddAccountActivity extends BaseAddAccountActivity implements IJump {
    /**
     * Request code used by every jump; onActivityResult reacts only to this code.
     */
    private final int REQUEST_LOGIN = 100;
    private static final int FRAME_CONNOR = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        WindowManager windowManager = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Height wraps the content. Width is 90% of the screen width in portrait and 50%
        // otherwise; for example, a 1080 px portrait screen gives 972 px.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = (int) (metrics.widthPixels * 0.9f);
        } else {
            lp.width = (int) (metrics.widthPixels * 0.5f);
        }
        Window window = getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        // A touch outside the window finishes the activity.
        this.setFinishOnTouchOutside(true);
    }

    @Override
    protected void setPendingTransition() {
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 10 dp at
        // density 2.75 gives 27.5 + 0.5, cast to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void finish() {
        super.finish();

        // Called after super.finish, so every close, including a touch outside the window, runs
        // with no transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected FrameLayout createContainer() {
        RcFrameLayout container = new RcFrameLayout(this);
        int corner = DensityUtil.dip2px(this, FRAME_CONNOR);
        container.setCorner(corner, corner, corner, corner);
        return container;
    }


    @Override
    protected IJump createJumpManager() {
        // Returning this makes the jump methods below the navigator for this activity.
        return this;
    }

    @Override
    protected void initAllPages() {
        addPage("qihoo_account_passive_login_view", QihooAccountsPassiveLoginViewFragment.class);
    }

    @Override
    public void jump(String name, Bundle data, boolean force_to_swipe_list) {
        // A null data bundle counts as not full page.
        boolean isFullPage = data != null && data.getBoolean("qihoo_account_is_full_page", false);
        Class<?> target = LoginPageActivityTools.getLoginPageActivity(isFullPage);
        Intent intent = new Intent(this, target);
        if (data != null) {
            intent.putExtras(data);
        }
        try {
            Bundle pendingExtras = this.getIntent().getExtras();
            // Extras copied here overwrite same-named keys from data. Any exception thrown while
            // copying is swallowed, and the jump goes ahead.
            intent.putExtras(pendingExtras);
        } catch (Exception e1) {

        }
        // Set last, so the page name wins over any same-named key in the copied bundles.
        intent.putExtra("qihoo_account_first_page", name);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    public void jump(String name, Bundle data, int request_code) {
        // request_code is not used; every jump goes through REQUEST_LOGIN.
        jump(name, data, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            // A cancelled login leaves this window open. Any other code is passed to the caller
            // along with its intent.
            if (resultCode != Activity.RESULT_CANCELED) {
                setResult(resultCode, data);
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
