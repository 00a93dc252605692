/*
 * Keeps the app's identity and device details in one process-wide object. initialize stores the
 * given name, channel and build number, reads version name and code through PackageUtils, then
 * calls loadDeviceInfo to fill the device fields from DeviceUtils. Until then the getters return
 * the defaults: appName null, versionCode 0, buildNumber "0000", and empty strings for the rest.
 * Both methods read AppContext2.context, so it must be set first.
 */
package com.qihoo.frame.utils.util

import com.qihoo.frame.utils.context.AppContext2

object AppInfo {

    // 应用名称
    var appName: String? = null
        private set

    // 版本号
    private var _versionCode = 0
    val versionCode: Int
        get() = _versionCode

    // 渠道号
    private var _channel = ""
    val channel: String
        get() = _channel

    // 构建号
    private var _buildNum = "0000"
    val buildNumber: String
        get() = _buildNum

    // 版本名称
    private var _versionName = ""
    val versionName: String
        get() = _versionName

    // 设备ID
    private var _deviceId = ""
    val deviceId: String
        get() = _deviceId

    // 设备型号
    private var _deviceMode = ""
    val deviceModel: String
        get() = _deviceMode

    // QHDevice M2 设备ID
    private var _qhDeviceId = ""
    val qhDeviceId: String
        get() = _qhDeviceId

    // 修饰设备ID
    private var _decoDeviceId = ""
    val decoratedDeviceId: String
        get() = _decoDeviceId

    // 设备串号
    private var _serialNo = ""
    val serialNumber: String
        get() = _serialNo

    /**
     * Overwrites every device field on each call, so calling it again picks up values that could
     * not be read earlier.
     */
    fun loadDeviceInfo() {
        _deviceId = DeviceUtils.getDeviceIdentifier(AppContext2.context)
        _deviceMode = DeviceUtils.deviceModel
        _qhDeviceId = DeviceUtils.getQhDeviceId(AppContext2.context)
        _decoDeviceId = DeviceUtils.getDecoratedDeviceId(AppContext2.context)
        _serialNo = DeviceUtils.getSerialNumber(AppContext2.context)
    }

    /**
     * Package values come from PackageUtils' caches, so a repeat call returns the first version
     * read rather than reading it again.
     */
    fun initialize(appName: String, channel: String, buildNumber: String) {
        this.appName = appName
        this._channel = channel
        this._buildNum = buildNumber
        this._versionName = PackageUtils.getVersionName(AppContext2.context)
        this._versionCode = PackageUtils.getVersionCode(AppContext2.context)
        loadDeviceInfo()
    }
}
