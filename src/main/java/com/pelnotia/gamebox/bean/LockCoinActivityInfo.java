/*
 * Holds the banner, time text, description and flexible-unlock fee of the locked-coin event.
 */
package com.pelnotia.gamebox.bean;

/**
 * 解锁金币活动
 */
public class LockCoinActivityInfo {
    public String banner;
    public String activity_time;
    public String content;
    public String unlock_per; // 灵活解锁手续费比例, 如 "0.1"
}
