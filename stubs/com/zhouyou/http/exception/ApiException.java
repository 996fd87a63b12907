// Stand-in for RxEasyHttp's request failure: an HTTP error status (its code) or a network failure (code -1), with its message.
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    private final int code;

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
