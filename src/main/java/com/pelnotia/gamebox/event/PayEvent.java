/*
 * A payment result that PayHelper fills and posts; orderId and data both receive the same trade
 * number, and that number is null when no order was created.
 */
package com.pelnotia.gamebox.event;

import com.pelnotia.gamebox.base.common.BaseEvent;

/**
 * The result of a payment: code 0 paid, -1 cancelled, other codes failed; orderId the order it belongs to; data
 * the trade number.
 */
public class PayEvent extends BaseEvent {
    public int code;
    public Object orderId;

    public void setResultCode(int code) {
        this.code = code;
    }

    public void setOrderNo(String orderNo) {
        orderId = orderNo;
    }

    public void setTradeNo(String tradeNo) {
        setData(tradeNo);
    }
}
