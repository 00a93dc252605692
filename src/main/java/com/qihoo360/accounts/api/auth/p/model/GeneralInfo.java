package com.qihoo360.accounts.api.auth.p.model;

/** An answer read for its errno and errmsg alone. */
public class GeneralInfo extends RpcResponseInfo {
}
