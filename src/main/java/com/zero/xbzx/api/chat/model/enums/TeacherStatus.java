/*
 * Teacher-side question states, each paired with a non-contiguous integer code such as 100 for
 * 系统定价支付成功; there is no code-to-constant lookup here.
 */
package com.zero.xbzx.api.chat.model.enums;

public enum TeacherStatus {
    选择竞价(0),
    提交竞价(1),
    竞价不被选择(3),
    开始答题(4),
    沟通中(5),
    提交答案(6),
    已经解决(7),
    超时未确认(8),
    /**
     * 超时解决
     */
    超时解决(9),
    未解决等待平台审核(10),
    超时未解决(11),
    申诉通过收入(20),
    申诉不通过(21),
    放弃解答(30),
    应答超时(40),
    学生撤销问题(50),
    完成(999),
    系统定价支付成功(100);


    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * Each enum constant is a single shared instance, so a change here alters the code seen
     * everywhere that constant is used.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    TeacherStatus(int status) {
        this.status = status;
    }
}
