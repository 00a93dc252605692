package unnamed;

import android.content.res.Resources;

/**
 * "pad" on a screen at least 600 dp wide at its narrowest, else "phone".
 */
public class DeviceTypeProvider {
    public static String getDeviceType() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? "pad" : "phone";
    }
}
