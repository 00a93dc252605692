package com.qihoo360.accounts.api.http;

/** A request that failed before the server answered, or got an HTTP error status. */
public class HttpRequestException extends Exception {
    private final int mErrorCode;

    public HttpRequestException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
