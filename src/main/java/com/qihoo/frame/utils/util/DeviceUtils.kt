/*
 * Collects device identifiers. getDeviceIdentifier hashes a telephony ID, or the Wi-Fi MAC address
 * as a fallback, and keeps the result in cachedDeviceId. getQhDeviceId and getSerialNumber ask
 * QHDevice.getDeviceId for the M2 and SerialNo values on every call. getDecoratedDeviceId adds
 * four characters of a hash to the M2 value.
 */
package com.qihoo.frame.utils.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.qihoo.sdk.qhdeviceid.QHDevice

object DeviceUtils {

    private var cachedDeviceId: String? = null

    /**
     * Returns "" without READ_PHONE_STATE. A SecurityException from TelephonyManager counts as no
     * ID, and the MAC address from the current Wi-Fi connection is tried next. Only a non-empty ID
     * is passed through Md5Util.md5Text; otherwise the result is "".
     */
    private fun readDeviceId(context: Context): String {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }

        var deviceId: String? = try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
        } catch (e: SecurityException) {
            null
        }

        if (TextUtils.isEmpty(deviceId)) {
            val wifiMan = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiMan.connectionInfo
            if (wifiInfo != null) {
                deviceId = wifiInfo.macAddress
            }
        }

        return if (!TextUtils.isEmpty(deviceId)) {
            Md5Util.md5Text(deviceId.orEmpty())
        } else {
            ""
        }
    }

    val deviceModel: String
        get() = Build.MODEL ?: "UNKNOWN"

    /**
     * An empty result is stored but fails the isEmpty check, so it is read again on the next call
     * until a non-empty ID appears.
     */
    fun getDeviceIdentifier(cxt: Context): String {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = readDeviceId(cxt)
        }
        return cachedDeviceId ?: "UNKNOWN"
    }

    /**
     * Appends characters 8 to 11 of the Md5Util.md5Text result for prefix + M2 ID + suffix. That
     * result must be at least 12 characters long, or substring throws.
     */
    fun getDecoratedDeviceId(
        context: Context,
        prefix: String = "LeAa",
        suffix: String = "lEAa"
    ): String {
       return  getQhDeviceId(context).let { qid ->
            Md5Util.md5Text("$prefix$qid$suffix").let {
                "$qid${it.substring(8, 12)}"
            }
        }
    }

    fun getQhDeviceId(context: Context): String {
        return  QHDevice.getDeviceId(context, QHDevice.DataType.M2)
    }

    fun getSerialNumber(context: Context): String {
        return QHDevice.getDeviceId(context, QHDevice.DataType.SerialNo)
    }
}
