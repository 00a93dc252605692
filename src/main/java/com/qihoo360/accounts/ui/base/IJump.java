package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;

/** Opens another account page by its key. */
public interface IJump {
    void jump(String name, Bundle data, boolean finishCurView);

    void jump(String name, Bundle data, int requestCode);

    /** Closes the top page, handing its result to the page that opened it (or to the caller of the pages). */
    void backView(int resultCode, Intent data);
}
