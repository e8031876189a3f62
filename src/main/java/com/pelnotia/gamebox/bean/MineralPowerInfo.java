/*
 * Holds a user's diamond VIP name, level and flag together with mineral power figures, all power
 * values kept as strings.
 */
package com.pelnotia.gamebox.bean;

public class MineralPowerInfo {

    public String dia_vip_name;
    public int dia_vip_level;
    public int is_dia_vip;
    public String mineral_power;
    public String mineral_power_addition;
    public String max_mineral_power;
    public String today_mineral_power;
    public String expect_number;
}
