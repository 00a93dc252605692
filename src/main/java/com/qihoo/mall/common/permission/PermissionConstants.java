/*
 * Central table of Android permission names and request codes for permission requests. The values
 * are static fields, some exposed through static getters, so callers never need the instance.
 */
package com.qihoo.mall.common.permission;

public final class PermissionConstants {
    public static final PermissionConstants INSTANCE = new PermissionConstants();

    /**
     * These codes are public and not final, so they can be reassigned; a request and its result
     * handler must read the same current value to match.
     */
    public static int phoneRequestCode = 16061;
    /**
     * Each code here stays below 65536, the 16-bit limit FragmentActivity puts on request codes.
     */
    private static final int secondaryRequestCode = 16062;
    public static int storageRequestCode = 10001;

    /**
     * The strings below are Android manifest permission names in clusters: location, phone and
     * call log, storage, camera, SMS, calendar, contacts, then sensors and audio.
     */
    private static final String fineLocationPermission = "android.permission.ACCESS_FINE_LOCATION";
    private static final String coarseLocationPermission = "android.permission.ACCESS_COARSE_LOCATION";

    private static String callPhonePermission = "android.permission.CALL_PHONE";
    private static String readPhoneStatePermission = "android.permission.READ_PHONE_STATE";
    private static final String readCallLogPermission = "android.permission.READ_CALL_LOG";
    private static final String writeCallLogPermission = "android.permission.WRITE_CALL_LOG";
    private static final String useSipPermission = "android.permission.USE_SIP";
    private static final String processOutgoingCallsPermission = "android.permission.PROCESS_OUTGOING_CALLS";
    /**
     * Unlike the others, this name sits in the com.android.voicemail namespace rather than
     * android.permission.
     */
    private static final String addVoicemailPermission = "com.android.voicemail.permission.ADD_VOICEMAIL";

    /**
     * These are public and not final, so callers may read the fields directly as well as through
     * the getters; both return the same current value.
     */
    public static String writeExternalStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static String readExternalStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
    public static String cameraPermission = "android.permission.CAMERA";

    private static final String readSmsPermission = "android.permission.READ_SMS";
    private static final String receiveSmsPermission = "android.permission.RECEIVE_SMS";
    private static final String receiveMmsPermission = "android.permission.RECEIVE_MMS";
    private static final String sendSmsPermission = "android.permission.SEND_SMS";
    private static final String receiveWapPushPermission = "android.permission.RECEIVE_WAP_PUSH";

    private static final String readCalendarPermission = "android.permission.READ_CALENDAR";
    private static final String writeCalendarPermission = "android.permission.WRITE_CALENDAR";

    private static final String readContactsPermission = "android.permission.READ_CONTACTS";
    private static final String writeContactsPermission = "android.permission.WRITE_CONTACTS";
    private static final String getAccountsPermission = "android.permission.GET_ACCOUNTS";

    private static final String bodySensorsPermission = "android.permission.BODY_SENSORS";
    private static final String recordAudioPermission = "android.permission.RECORD_AUDIO";

    private PermissionConstants() {
    }

    /**
     * Returns 16061 unless phoneRequestCode has been reassigned.
     */
    public static int getPhoneRequestCode() {
        return phoneRequestCode;
    }

    /**
     * Returns 10001 unless storageRequestCode has been reassigned.
     */
    public static int getStorageRequestCode() {
        return storageRequestCode;
    }

    public static String getCallPhonePermission() {
        return callPhonePermission;
    }

    public static String getReadPhoneStatePermission() {
        return readPhoneStatePermission;
    }

    public static String getWriteExternalStoragePermission() {
        return writeExternalStoragePermission;
    }

    public static String getReadExternalStoragePermission() {
        return readExternalStoragePermission;
    }

    public static String getCameraPermission() {
        return cameraPermission;
    }
}
