package unnamed;

import com.qihoo.sdk.qhadsdk.QHAdSdk;

/**
 * The host app's version name, sent as "ver" with each ad request.
 */
public class SdkVersion {
    public static String get() {
        try {
            return QHAdSdk.contextOfAdSdk.getPackageManager()
                    .getPackageInfo(QHAdSdk.contextOfAdSdk.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
