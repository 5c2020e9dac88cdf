package com.zero.xbzx.module.usercenter.model;

/**
 * Result of a subject ability test (AoGroup.result / TutorSubject.status). The constant name is
 * shown to the user as the status label.
 */
public enum TestResult {
    未测试(0, "#007AFF"),
    审核中(1, "#F5A623"),
    测试通过(2, "#4CAF50"),
    测试不通过(3, "#F76260");

    private final int result;
    private final String color;

    TestResult(int result, String color) {
        this.result = result;
        this.color = color;
    }

    public int getResult() {
        return result;
    }

    public String getColor() {
        return color;
    }

    /**
     * Unknown codes map to 未测试.
     */
    public static TestResult getTestResult(int result) {
        for (TestResult value : values()) {
            if (value.result == result) {
                return value;
            }
        }
        return 未测试;
    }
}
