/*
 * Order kinds with fixed integer codes 0 to 6, which getOrderType turns back into constants.
 */
package com.zero.xbzx.api.chat.model.enums;

/**
 * 提现,扣款,支付,余额充值,退款,收入,红包
 *
 */

public enum  OrderType {

    提现(0),
    扣款(1),
    支付(2),
    余额充值(3),
    退款(4),
    收入(5),
    红包(6);

    private int value;

    private OrderType(int value){
        this.value=value;
    }

    /**
     * Linear scan over all constants; a code with no match, such as 42, returns 提现, the same
     * result as code 0.
     */
    public static OrderType getOrderType(int value) {
        for (OrderType orderType : OrderType.values()) {
            if (orderType.value==value){
                return orderType;
            }
        }
        return 提现;
    }


}
