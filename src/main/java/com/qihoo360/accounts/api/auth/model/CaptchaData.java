package com.qihoo360.accounts.api.auth.model;

/** A captcha picture and the server's id for it (sc), sent back with the code the user reads. */
public class CaptchaData {
    public byte[] bytes;
    public String sc;
}
