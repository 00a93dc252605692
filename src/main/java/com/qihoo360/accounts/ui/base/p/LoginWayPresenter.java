package com.qihoo360.accounts.ui.base.p;

import com.qihoo360.accounts.ui.base.v.ILoginWayView;

/** The other ways to log in, under a login page: a tap opens that way's page in place of this one. */
public class LoginWayPresenter extends AbsBasePresenter<ILoginWayView> {
    @Override
    public void onResume() {
        super.onResume();
        mView.setClickListener(new ILoginWayView.ILoginWayClickListener() {
            @Override
            public void onClick(String pageKey) {
                showView(pageKey, mActivity.getIntent().getExtras(), true);
            }
        });
    }
}
