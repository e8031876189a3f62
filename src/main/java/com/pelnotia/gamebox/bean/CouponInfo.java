/*
 * Holds one coupon or voucher as sent by the server, plus a local isSelected flag. updateState
 * refreshes only the status-related fields from another instance and leaves id, title, amounts,
 * type and isSelected untouched.
 */
package com.pelnotia.gamebox.bean;

/**
 * 折扣卷
 */

public class CouponInfo {
    public static final int TYPE_REBATE = 3; //3 => "返利"
    public static final int ID_UNUSE = -99; //id = -99 => "不使用优惠"

    public int id;
    public String title;
    public String between;
    public String status_text;
    public int status;  // 折扣卷状态  配合 status_text 使用
    public String discount;
    public String amount;
    public String receive;     //1：可以领取；其他：不可领取
    public String describe;
    public int type;
    public int is_coupon;// 是否可领取   1 => 可领取
    public String coupon_value;//折扣（折）
    public int belong_game_id;
    public long coin;// 代金卷金额
    public String condition;// 代金卷领取条件
    public int coupon_limit;// 代金卷有效天数
    public int day_limit;
    public String need_pay;//指定充值
    public boolean isSelected;//是否被选中

    /**
     * A null argument leaves this coupon unchanged; otherwise the seven fields below are
     * overwritten even when the source values are empty or zero.
     */
    public void updateState(CouponInfo cp) {
        if (cp == null) return;
        between = cp.between;
        status_text = cp.status_text;
        status = cp.status;
        is_coupon = cp.is_coupon;
        day_limit = cp.day_limit;
        receive = cp.receive;
        coupon_limit = cp.coupon_limit;
    }
}
