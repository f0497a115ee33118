package com.android.business.exception;

/**
 * A refused platform call: the business error code and the platform's own code.
 */
public class BusinessException extends Exception {
    public final int errorCode;
    public final int nativeErrorCode;

    public BusinessException(int errorCode, int nativeErrorCode) {
        super("error " + errorCode + " (platform " + nativeErrorCode + ")");
        this.errorCode = errorCode;
        this.nativeErrorCode = nativeErrorCode;
    }
}
