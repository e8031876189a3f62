/*
 * Holds the locked coin balance, the free unlock quota and the current event; the constants name
 * the unlock types and the unlock states.
 */
package com.pelnotia.gamebox.bean;

/**
 * 锁定金币钱包
 */
public class LockCoinInfo {
    public static final int TYPE_UNLOCK_FREE = 1;     //定期免费解锁
    public static final int TYPE_UNLOCK_FLEXIBLE = 2; //灵活解锁
    public static final int STATUS_UNLOCK_NORMAL = 1; //可解锁
    public static final int STATUS_UNLOCKED = 2;      //今日已解锁

    public int lock_balance;
    public int free_quota;
    public int activity_status;
    public LockCoinActivityInfo activity_info;
}
