package com.pelnotia.gamebox.bean;

/***
 * vip资料相关信息
 **/
public class VipRecordInfo {

    public String vip_level; //玩家VIP = 0 无 .... = 5
    public int loan_sum; //玩家 借钱总笔数 百分
    public int redeem_quota;//玩家 本月剩余赎回额度
    public int redeem_sum;//玩家 赎回总笔数 百分
    public String dia_vip_expires;//钻石VIP 有效期类别[每月最后一天0点|每周最后一天0点|]
    /**
     * Remaining time in seconds, e.g. 86400 is one day.
     */
    public long expires_in;//钻石VIP 剩余有效期（单位：秒）
}
