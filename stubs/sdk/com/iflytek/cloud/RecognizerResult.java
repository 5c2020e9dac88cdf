// Stand-in for iFlytek's RecognizerResult (com.iflytek.cloud): one recognised segment as a JSON
// string.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
