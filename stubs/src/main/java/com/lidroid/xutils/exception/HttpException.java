// Replacement written for this project: xUtils 2 (com.lidroid.xutils) is served by no registry here.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    /** The HTTP status, or 0 when the request failed before one came. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
