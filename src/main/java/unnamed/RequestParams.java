/*
 * Gathers the device and system fields sent with A/B test requests into two static maps, refilled
 * and returned on each call. collectDeviceParams reads identifiers, locale, network, and the
 * config's channel and user id, dropping the identifier fields in safe mode. collectSystemParams
 * adds OS, app version, screen size and a device type derived from the screen metrics held by
 * AbTestUpdater. Both return the shared map itself, so an entry from an earlier call stays unless
 * it is overwritten or removed.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.abtest.ABTestConfig;
import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class RequestParams {

    /**
     * Static and reused across calls, so a field that must disappear has to be removed explicitly
     * rather than simply not put.
     */
    private static Map<String, Object> deviceParams = new HashMap();
    private static Map<String, Object> systemParams = new HashMap();

    public static Map<String, Object> collectDeviceParams(Context context, ABTestConfig config, String appKey) {
        String simOperator = null;
        // A missing telephony service leaves simOperator null, and that null is passed on to
        // getOperator.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            simOperator = telephonyManager.getSimOperator();
        }

        // In safe mode the identifier keys are removed, because the map may still hold them from
        // an earlier call made outside safe mode.
        if (!QHConfig2.isSafeMode(context)) {
            deviceParams.put("m1", QHDevice.getDeviceId(context, QHDevice.DataType.IMEI));
            deviceParams.put("m2", QHDevice.getDeviceId(context, QHDevice.DataType.M2));
            deviceParams.put("aid", QHDevice.getDeviceId(context, QHDevice.DataType.AndroidID));
            deviceParams.put("sid", QHDevice.getDeviceId(context, QHDevice.DataType.SerialNo));
        } else {
            deviceParams.remove("m1");
            deviceParams.remove("m2");
            deviceParams.remove("aid");
            deviceParams.remove("sid");
        }

        deviceParams.put("bo", Build.BOARD);
        deviceParams.put("op", CommonUtils2.getOperator(simOperator));
        deviceParams.put("co", Locale.getDefault().getCountry());
        deviceParams.put("ne", CommonUtils2.getNetworkType(context));
        deviceParams.put("mf", Build.MANUFACTURER);
        deviceParams.put("pa", context.getPackageName());
        deviceParams.put("tz", AppInfo.getTimeZone());

        // 自定义渠道号
        deviceParams.put("ch", config.channel);
        // 自定义用户ID
        deviceParams.put("u", config.userId);

        // Reads the joined tests from this app key's preferences; an empty or missing list removes
        // the key so that an old list is not sent.
        String testList = ABTestSpUtil.getString(context, appKey, "join_abtest_testList", "");
        if (!TextUtils.isEmpty(testList)) {
            deviceParams.put("testList", testList);
        } else {
            deviceParams.remove("testList");
        }

        return deviceParams;
    }

    public static Map<String, Object> collectSystemParams(Context context, String appKey) {

        systemParams.put("sv", "2.16.3_1aaf24f5");
        systemParams.put("os", "android");
        systemParams.put("ov", CommonUtils2.getOsVersion());
        systemParams.put("la", Locale.getDefault().getLanguage());
        // A width or height of zero is treated as unknown, and that field is left out.
        if (AbTestUpdater.screenWidth != 0) {
            systemParams.put("dw", AbTestUpdater.screenWidth);
        }
        if (AbTestUpdater.screenHeight != 0) {
            systemParams.put("dh", AbTestUpdater.screenHeight);
        }
        systemParams.put("vn", AppInfo.getVersionName());
        systemParams.put("vc", CommonUtils2.getVersionCode(context));
        deviceParams.put("br", Build.BRAND);
        systemParams.put("mo", Build.MODEL);

        // lnt is stored per app key; zero or a negative value counts as absent and is not sent.
        long lnt = ABTestSpUtil.getLong(context, appKey, "lnt", 0L);
        if (lnt > 0) {
            systemParams.put("lnt", lnt);
        }

        if (AbTestUpdater.screenWidth != 0 && AbTestUpdater.screenHeight != 0) {
            // Divides the pixel diagonal by density times 160. For 1080x1920 at density 3 the
            // diagonal is about 2203, and dividing by 480 gives about 4.6.
            double screenSize = Math.sqrt(Math.pow(AbTestUpdater.screenHeight, 2) + Math.pow(AbTestUpdater.screenWidth, 2)) / (AbTestUpdater.density * 160);
            String device_type = "";
            // Below 2 gives android-others, 2 to 6 inclusive gives android-phone, and above 6
            // gives android-pad, so the 4.6 above yields android-phone.
            if (screenSize < 2) {
                device_type = "android-others";
            } else if (screenSize >= 2 && screenSize <= 6) {
                device_type = "android-phone";
            } else {
                device_type = "android-pad";
            }
            systemParams.put("dt", device_type);
        }

        return systemParams;
    }
}
