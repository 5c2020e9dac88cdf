package com.zero.xbzx.common.exception;

import com.zero.xbzx.common.okhttp.result.ResultCode;

/**
 * A response the server answered with a code other than Success. The message is the server's and
 * is meant for the user.
 */
public class ApiException extends RuntimeException {
    private final ResultCode code;

    public ApiException(ResultCode code, String message) {
        super(message);
        this.code = code;
    }

    public ResultCode getCode() {
        return code;
    }
}
