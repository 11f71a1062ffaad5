// Stand-in for the old Facebook Android SDK (com.facebook.android, not on the class path): an error
// answered by Facebook, with its type and code.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private final String errorType;
    private final int errorCode;

    public FacebookError(String message, String errorType, int errorCode) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
