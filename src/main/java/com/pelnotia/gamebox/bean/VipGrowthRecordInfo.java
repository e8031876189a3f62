/*
 * Holds one growth-point change: its reason text, time and points as text.
 */
package com.pelnotia.gamebox.bean;

/**
 * VIP 成长值记录
 */
public class VipGrowthRecordInfo {
    public String remark;
    public String create_time;
    public String points;
}
