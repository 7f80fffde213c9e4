package com.milavia.sdk.base.exceptions;

/**
 * A request that failed: httpCode is the answer's status, or -1 when no answer came.
 */
public class FunHttpException extends Exception {

    private final String url;
    private final int httpCode;

    public FunHttpException(String url, int httpCode, String info, Throwable cause) {
        super(info, cause);
        this.url = url;
        this.httpCode = httpCode;
    }

    public String httpInfo() {
        return httpCode + " | " + getMessage();
    }

    public String url() {
        return url;
    }

    public int httpCode() {
        return httpCode;
    }
}
