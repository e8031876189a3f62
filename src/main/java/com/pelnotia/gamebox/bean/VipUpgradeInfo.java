/*
 * Adds to the VIP grade and points the levels gained, a title, a badge and share data.
 */
package com.pelnotia.gamebox.bean;

/**
 * 充值后的 VIP 升级结果
 */
public class VipUpgradeInfo extends VipInfo {
    public int up_grade; // 升了几级, 0 未升级
    public String title;
    public String vip_badge;
    public ShareInfo share;
}
