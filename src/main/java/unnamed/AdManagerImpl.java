/*
 * Hands out a new SplashAdLoader for each createAdNative call and reports a fixed SDK version
 * string.
 */
package unnamed;

import android.content.Context;

import com.qihoo.sdk.qhadsdk.QHAdManager;
import com.qihoo.sdk.qhadsdk.QHAdNative;

/**
 * 广告管理器实现
 */
public class AdManagerImpl implements QHAdManager {

    @Override
    public QHAdNative createAdNative(Context context) {
        return new SplashAdLoader(context);
    }

    @Override
    public String getSDKVersion() {
        return "1.0.0";
    }
}
