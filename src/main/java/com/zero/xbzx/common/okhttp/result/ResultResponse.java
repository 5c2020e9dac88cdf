/*
 * Gson fills the three fields by reflection. The code passes through the GsonEnum adapter, so an
 * unknown number becomes Undefine and a missing one stays null.
 */
package com.zero.xbzx.common.okhttp.result;

/**
 * Envelope of every server response: {"code": 200, "message": "...", "result": ...}.
 */
public class ResultResponse<T> {
    private ResultCode code;
    private String message;
    private T result;

    public ResultCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ResultResponse{code=" + code + ", message='" + message + "', result=" + result + '}';
    }
}
