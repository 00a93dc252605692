package com.qihoo360.accounts.ui.base.adapter.sms;

/**
 * Which flow an SMS verification code is requested for.
 */
public enum SmsVerifyTag {
    REGISTER,// 注册
    LOGIN,// 登录
    COMPLETE_INFO,// 补全用户信息
    BIND_MOBILE// 绑定手机
}
