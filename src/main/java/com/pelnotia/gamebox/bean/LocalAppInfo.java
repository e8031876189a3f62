/*
 * Holds the icon, name, score and package name of a game found on the device.
 */
package com.pelnotia.gamebox.bean;

/**
 * 本机已安装的游戏
 */
public class LocalAppInfo {
    public String icon;
    public String name;
    public String game_score;
    public String pckname;
}
