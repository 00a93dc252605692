package com.qihoo360.accounts.ui.base;

import android.os.Bundle;

/** Opens another account page by its key. */
public interface IJump {
    void jump(String name, Bundle data, boolean finishCurView);

    void jump(String name, Bundle data, int requestCode);
}
