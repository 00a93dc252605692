package unnamed;

import android.content.Context;

import com.qihoo.sdk.qhadsdk.QHAdManager;

/**
 * 广告管理器提供者
 * <p>
 * 用于获取广告管理器实例
 */
public class AdManagerProvider {
    private static AdManagerImpl instance;

    /**
     * 获取广告管理器实例
     *
     * @param context 上下文
     * @return 广告管理器实例
     */
    public static QHAdManager getManager(Context context) {
        if (instance == null) {
            instance = new AdManagerImpl();
        }
        return instance;
    }
}
