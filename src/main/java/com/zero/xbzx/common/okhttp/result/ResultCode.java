package com.zero.xbzx.common.okhttp.result;

import com.zero.xbzx.common.okhttp.serializer.GsonEnum;

/**
 * The "code" of a server response. Only Success means the request did what was asked.
 */
public enum ResultCode implements GsonEnum<ResultCode> {
    Success(200),
    /**
     * The request was refused, e.g. a wrong pay password.
     */
    Failed(-1),
    Error(-2),
    /**
     * Not logged in or the session has expired.
     */
    Unauthorized(401),
    /**
     * Any code not listed above.
     */
    Undefine(Integer.MIN_VALUE);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public ResultCode getDefault() {
        return Undefine;
    }
}
