/*
 * Forwards each jump and back request to the matching AppViewActivity method, so pages open in the
 * same container; a page opened with a request code gets its result back through
 * backView(resultCode, data).
 */
package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;

/** Opens the page inside the same activity. */
public class SampleJump implements IJump {
    private final AppViewActivity mActivity;

    public SampleJump(AppViewActivity activity) {
        mActivity = activity;
    }

    @Override
    public void jump(String name, Bundle data, boolean finishCurView) {
        mActivity.showView(name, data, finishCurView);
    }

    @Override
    public void jump(String name, Bundle data, int requestCode) {
        mActivity.showView(name, data, requestCode);
    }

    @Override
    public void backView(int resultCode, Intent data) {
        mActivity.backView(resultCode, data);
    }
}
