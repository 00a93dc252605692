package com.qihoo.socialize;

/**
 * A failed social login: the error type (e.g. 30000 set-up, 30001 platform answer), the code the
 * platform gave and its message.
 */
public class SocializeException extends Exception {
    private final int errorType;
    private final int errorCode;

    public SocializeException(int errorType, int errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public SocializeException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorType = 0;
        this.errorCode = errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
