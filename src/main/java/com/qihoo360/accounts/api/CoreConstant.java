package com.qihoo360.accounts.api;

/** Constants of the account server calls. */
public class CoreConstant {

    /** How a caller reads an account server answer. */
    public enum ResponseDataType {
        RESPONSE_STRING,
        RESPONSE_JSONOBJECT
    }
}
