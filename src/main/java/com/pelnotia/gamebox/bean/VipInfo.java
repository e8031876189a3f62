/*
 * Holds a VIP grade and point total, which update copies over from another instance.
 */
package com.pelnotia.gamebox.bean;

/**
 * VIP 等级和成长值
 */
public class VipInfo {
    public int vip_grade;
    public int vip_point;

    public void update(VipInfo vipInfo) {
        // A null source leaves both values as they are.
        if (vipInfo == null) return;
        vip_grade = vipInfo.vip_grade;
        vip_point = vipInfo.vip_point;
    }
}
