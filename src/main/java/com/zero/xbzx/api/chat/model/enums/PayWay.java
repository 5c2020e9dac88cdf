/*
 * Payment methods keyed by the integer codes listed above, with getPayWay mapping a code back to
 * its constant.
 */
package com.zero.xbzx.api.chat.model.enums;

/**1 零钱 2 微信 3 支付宝 4 银联 5 亲属卡 9 苹果*/
public enum PayWay {
    零钱(1),
    微信(2),
    支付宝(3),
    银联(4),
    亲属卡(5),
    苹果支付(9);
    private int type;

    PayWay(int i) {
        type = i;
    }

    /**
     * Codes 6 to 8 and any other unlisted value fall back to 零钱, the same result as code 1.
     */
    public static PayWay getPayWay(int i) {
        for (PayWay payWay : PayWay.values()) {
            if (payWay.type == i) {
                return payWay;
            }
        }
        return PayWay.零钱;
    }
}
