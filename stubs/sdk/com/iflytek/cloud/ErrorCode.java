// Stand-in for iFlytek's ErrorCode (com.iflytek.cloud): result codes of the speech SDK.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** The speech component (engine) is not installed. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
}
