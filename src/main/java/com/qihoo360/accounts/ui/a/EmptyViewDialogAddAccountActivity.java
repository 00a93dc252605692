/*
 * Hosts the direct auth and auth bind pages and sends any jump to the login activity chosen by
 * LoginPageActivityTools.getLoginPageActivityWithoutSso. The intent is built the same way as in
 * the dialog variant: page data, then this activity's extras, then the target page name. Whatever
 * that activity returns under REQUEST_LOGIN, cancel included, is passed back to the caller, and
 * this activity then finishes.
 */
package com.qihoo360.accounts.ui.a;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.IJump;
import com.qihoo360.accounts.ui.tools.LoginPageActivityTools;
import com.qihoo360.accounts.ui.v.AuthBindViewFragment;
import com.qihoo360.accounts.ui.v.DirectAuthLoginViewFragment;
// import com.qihoo360.accounts.ui.v.FlowBindMobileEmptyViewFragment; // UNJOINED: accounts-pages

public class EmptyViewDialogAddAccountActivity extends BaseAddAccountActivity implements IJump {
    /**
     * The only request code jump uses and onActivityResult reacts to.
     */
    private final int REQUEST_LOGIN = 100;

    @Override
    protected IJump createJumpManager() {
        return this;
    }

    @Override
    protected void initAllPages() {
        addPage("qihoo_account_direct_oauth_login", DirectAuthLoginViewFragment.class);
        // addPage("qihoo_account_flow_bind_mobile_empty", FlowBindMobileEmptyViewFragment.class); // UNJOINED: accounts-pages
        addPage("qihoo_account_auth_bind", AuthBindViewFragment.class);
    }

    @Override
    public void jump(String name, Bundle data, boolean force_to_swipe_list) {
        boolean isFullPage = data != null && data.getBoolean("qihoo_account_is_full_page", false);
        Class<?> target = LoginPageActivityTools.getLoginPageActivityWithoutSso(isFullPage);
        Intent intent = new Intent(this, target);
        if (data != null) {
            intent.putExtras(data);
        }
        try {
            Bundle pendingExtras = this.getIntent().getExtras();
            // Launching extras override same-named keys from data, and any exception here is
            // ignored so the jump still starts.
            intent.putExtras(pendingExtras);
        } catch (Exception e1) {
        }
        intent.putExtra("qihoo_account_first_page", name);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    public void jump(String name, Bundle data, int request_code) {
        // request_code is ignored in favour of REQUEST_LOGIN.
        jump(name, data, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            // Unlike the dialog variant, a cancel is also forwarded, so this activity always
            // closes when the login activity returns.
            setResult(resultCode, data);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
