/*
 * Picks and builds a device-specific push manager by reflection, so each vendor manager class only
 * has to exist at run time. Every isXxxDevice check loads its named class and invokes a static
 * checkXxx(Context) on it. A missing class or any thrown error is reported to QDasManager and
 * counts as false. getManufacturerPushManager runs the checks in a fixed order and constructs the
 * first match through a Context constructor.
 */
package com.qihoo.manufacturer;

import android.content.Context;

import com.qihoo.qdas.QDasManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PushMangerFactory {
    /**
     * These class names are resolved with Class.forName, so renaming or moving those classes
     * breaks detection at run time rather than at compile time.
     */
    public static final String COM_BELTAVIK_HMS_PUSH_MANAGER = "com.beltavik.BeltaVikManager";
    public static final String COM_MZPUSH_FLYME_PUSH_MANAGER = "com.mzpush.FlymePushManager";
    public static final String COM_MIPUSH_MIUI_PUSH_MANAGER = "com.mipush.MiuiPushManager";
    public static final String COM_OPUSH_COLOR_PUSH_MANAGER = "com.opush.OPushManager";
    public static final String COM_VPUSH_FUNTOUCH_PUSH_MANAGER = "com.vpush.VPushManager";

    /**
     * The class must have a public constructor taking one Context and must extend
     * AbstractPushManager; otherwise the reflective call or the cast throws.
     */
    private static AbstractPushManager getAbstractPushManagerInstance(Context context, String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class extensionClass = Class.forName(className);
        Constructor constructor = extensionClass.getConstructor(Context.class);
        return constructor != null ? (AbstractPushManager) constructor.newInstance(context) : null;
    }

    /**
     * Checks run in the order MiUi, HW, OPPO, VIVO, and the first true wins, so a device passing
     * two checks gets the earlier manager. Returns null when none passes or when construction
     * throws.
     */
    public static AbstractPushManager getManufacturerPushManager(Context context) {
        try {
            if (isMiUiDevice(context)) {
                return getAbstractPushManagerInstance(context, COM_MIPUSH_MIUI_PUSH_MANAGER);
            }
            if (isHWDevice(context)) {
                return getAbstractPushManagerInstance(context, COM_BELTAVIK_HMS_PUSH_MANAGER);
            }
            if (isOPPODevice(context)) {
                return getAbstractPushManagerInstance(context, COM_OPUSH_COLOR_PUSH_MANAGER);
            }
            if (isVIVODevice(context)) {
                return getAbstractPushManagerInstance(context, COM_VPUSH_FUNTOUCH_PUSH_MANAGER);
            }
        } catch (Throwable e) {
            // Throwable is caught, so linkage errors from a partly present vendor SDK also end in
            // null rather than propagating.
            QDasManager.onError(context, e, "error_qihoo");
        }
        return null;
    }

    /**
     * invoke is given a null target, which works only because checkHWDevice is static. A missing
     * class or method, a thrown error, or a null result that fails unboxing is reported and yields
     * false.
     */
    public static boolean isHWDevice(Context context) {
        try {
            Class extensionClass = Class.forName(COM_BELTAVIK_HMS_PUSH_MANAGER);
            Method method = extensionClass.getMethod("checkHWDevice", Context.class);
            return (boolean) method.invoke(null, context);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
            return false;
        }
    }

    /**
     * Same pattern, calling checkMZDevice on the COM_MZPUSH_FLYME_PUSH_MANAGER class.
     */
    public static boolean isMZDevice(Context context) {
        try {
            Class extensionClass = Class.forName(COM_MZPUSH_FLYME_PUSH_MANAGER);
            Method method = extensionClass.getMethod("checkMZDevice", Context.class);
            return (boolean) method.invoke(null, context);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
            return false;
        }
    }

    /**
     * Same pattern with checkMiUiDevice; it is tried first by getManufacturerPushManager.
     */
    public static boolean isMiUiDevice(Context context) {
        try {
            Class extensionClass = Class.forName(COM_MIPUSH_MIUI_PUSH_MANAGER);
            Method method = extensionClass.getMethod("checkMiUiDevice", Context.class);
            return (boolean) method.invoke(null, context);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
            return false;
        }
    }

    /**
     * Same pattern with checkOPPODevice; it is third in the selection order.
     */
    public static boolean isOPPODevice(Context context) {
        try {
            Class extensionClass = Class.forName(COM_OPUSH_COLOR_PUSH_MANAGER);
            Method method = extensionClass.getMethod("checkOPPODevice", Context.class);
            return (boolean) method.invoke(null, context);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
            return false;
        }
    }

    /**
     * Same pattern with checkVIVODevice; it is last in the selection order.
     */
    public static boolean isVIVODevice(Context context) {
        try {
            Class extensionClass = Class.forName(COM_VPUSH_FUNTOUCH_PUSH_MANAGER);
            Method method = extensionClass.getMethod("checkVIVODevice", Context.class);
            return (boolean) method.invoke(null, context);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
            return false;
        }
    }
}
