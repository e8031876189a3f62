/*
 * Holds the current, maximum and today's mining power as the web page reports them.
 */
package com.pelnotia.gamebox.bean;

/**
 * Mining power progress the web page reports. The values stay strings, as in MineralPowerInfo.
 */
public class MineralPowerProgressInfo {
    public String mineral_power;
    public String max_mineral_power;
    public String today_mineral_power;
}
