/*
 * Holds the id, name and icon of a circle, without its counts.
 */
package com.pelnotia.gamebox.bean;

/**
 * 圈子
 */
public class CircleInfo {
    public int id;
    public String name;
    public String icon;
}
