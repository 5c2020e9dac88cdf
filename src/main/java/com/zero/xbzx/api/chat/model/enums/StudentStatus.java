/*
 * Student-side question states, each paired with a non-contiguous integer code such as 999 for 完成;
 * there is no code-to-constant lookup here.
 */
package com.zero.xbzx.api.chat.model.enums;

public enum StudentStatus {
    发布问题(0),
    老师报价(1),
    选定老师(2),
    沟通中(3),
    收到答案(4),
    已经解决(5),
    超时未确认(7),
    超时支付(9),
    未解决申请退款(10),
    超时未解决申请退款(15),
    超时解决(16),
    超时未解决(17),
    审核完成退款(20),
    审核不通过(21),
    抢答超时(30),
    撤销问题(40),
    完成(999),
    系统定价支付成功(100);

    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * Each enum constant is a single shared instance, so a change here alters the code for every
     * user of that constant.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    StudentStatus(int status) {
        this.status = status;
    }
}
