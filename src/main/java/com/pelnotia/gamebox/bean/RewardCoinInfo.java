/*
 * Holds one coin amount the user can pick as a tip, kept as text.
 */
package com.pelnotia.gamebox.bean;

/**
 * 打赏金币选项
 */
public class RewardCoinInfo {
    public String coin;
}
