/*
 * Copies the three keys resultStatus, result and memo from the SDK's result map into fields when
 * the object is constructed. Any other keys are ignored.
 */
package com.zero.xbzx.module.money.model;

import java.util.Map;

/**
 * Result map of the Alipay SDK's PayTask.payV2. resultStatus "9000" means the SDK reported the
 * payment as done; the order itself is settled by the server.
 */
public class AlipayResult {
    private final Map<String, String> rawResult;
    /**
     * Starts as "" and a null map value is also stored as "", so callers can call equals on it
     * without a null check.
     */
    private String resultStatus = "";
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        // Parsing in the constructor makes the getters usable at once; with a null map the fields
        // keep their defaults ("" and null).
        parse();
    }

    public void parse() {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = entry.getValue() == null ? "" : entry.getValue();
            } else if ("result".equals(entry.getKey())) {
                // result and memo stay null when their keys are absent.
                result = entry.getValue();
            } else if ("memo".equals(entry.getKey())) {
                memo = entry.getValue();
            }
        }
    }

    /**
     * Re-reads the same map reference, so entries changed since construction are picked up.
     */
    public void parseResult() {
        parse();
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
