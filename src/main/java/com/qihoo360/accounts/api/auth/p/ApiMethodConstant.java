/*
 * Holds the remote method names, as "Prefix.method" strings, that request classes pass when
 * building an RPC, as UpLoginQRCodeInfo does with UP_LOGIN_QRCODE_INFO.
 */
package com.qihoo360.accounts.api.auth.p;

/**
 * Only static String constants; callers read them through the class name.
 */
public class ApiMethodConstant {
    /**
     * The part before the dot differs between constants (UserIntf, CommonAccount, UserInfo,
     * AccountToken) and is part of the value sent, so each constant must keep its full string
     * exactly.
     */
    public static final String LOGIN = "UserIntf.login";
    public static final String LOGOUT = "UserIntf.logout";
    public static final String MODIFY_USER_NAME = "UserIntf.modifyUserName";
    public static final String MODIFY_NICK_NAME = "UserIntf.modifyNickName";
    public static final String MODIFY_USER_HEAD_SHOT = "UserIntf.modifyUserHeadShot";
    public static final String CHECK_ACCOUNT = "UserIntf.checkAccount";
    public final static String CHECK_ACCOUNT_EXIST = "CommonAccount.checkAccountExist";
    public final static String CHECK_ACCOUNT_PWD = "CommonAccount.checkAccountPwd";
    public final static String CHECK_PHONE = "CommonAccount.checkPhone";
    public final static String FIND_ACCOUNT_PWD = "CommonAccount.findAccountPwd";
    public final static String REGISTER = "CommonAccount.register";
    public final static String SEND_EMS_CODE_NEW = "CommonAccount.sendCodeByEmail";
    /**
     * Marked deprecated, so the compiler warns on use, but the value is still defined and can
     * still be sent.
     */
    @Deprecated
    public final static String CHECK_MOBILE_SMS_REG = "CommonAccount.checkMobileSmsReg";
    public final static String CHECK_MOBILE_APP = "CommonAccount.checkMobileApp";
    public final static String O_AUTH_LOGIN = "CommonAccount.oauthLogin";
    public static final String CHECK_WEAK_PWD = "CommonAccount.checkWeakPwd";
    /**
     * Uses the UserIntf prefix, unlike the CommonAccount entries around it, so the prefix cannot
     * be assumed from a constant's neighbours.
     */
    public final static String CAPTCHA = "UserIntf.getCaptcha";
    public final static String UN_BIND_THIRD = "UserInfo.unbindThird";
    public final static String GET_THIRD_BY_APP = "UserInfo.getThirdByApp";
    public static final String BIND_THIRD = "UserInfo.bindThird";
    public final static String SEND_SMS_CODE_NEW = "CommonAccount.sendSmsCodeNew";
    public static final String BIND_MOBILE_CHECK = "CommonAccount.bindMobileCheck";
    public static final String BIND_MOBILE = "CommonAccount.bindMobile";
    public static final String GET_SEC_WAYS = "AccountToken.getSecWays";

    public static final String SEND_ACTIVE_EMAIL = "CommonAccount.sendActiveEmail";

    /**
     * Deprecated in the same way as CHECK_MOBILE_SMS_REG; the string stays available to callers.
     */
    @Deprecated
    public static final String MODIFY_PWD = "CommonAccount.modifyAccountPwd";

    public static final String GET_USER_INFO = "CommonAccount.getUserInfo";

    /**
     * 获取sort_state信息列表
     */
    public static final String SORT_STATE_LIST = "CommonAccount.getSortStateList";
    /**
     * Follows the CommonAccount prefix like SORT_STATE_LIST above it.
     */
    public static final String MODIFY_USER_CUSTOM_INFO = "CommonAccount.modifyUserCustomInfo";

    /**
     * 根据区号获取手机号区域信息
     */
    public static final String GET_MOBILE_ZONE_BY_AREA_CODE = "CommonAccount.getMobileZoneByAreaCode";

    /**
     * 扫码登陆
     */
    public static final String SCAN_QRCODE_OK = "CommonAccount.scanQrcodeOK";
    /**
     * 更新扫码登陆信息
     */
    public final static String UP_LOGIN_QRCODE_INFO = "CommonAccount.upLoginQrcodeInfo";


}
