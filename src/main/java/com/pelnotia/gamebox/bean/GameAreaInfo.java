/*
 * Holds the id, title and icon of one game section.
 */
package com.pelnotia.gamebox.bean;

/**
 * 游戏专区
 */
public class GameAreaInfo {
    public int id;
    public String title;
    public String icon;
}
