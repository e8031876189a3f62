/*
 * Holds a circle's id, name, icon and its member and post counts.
 */
package com.pelnotia.gamebox.bean;

/**
 * 圈子详情
 */
public class CircleDetailInfo {
    public int id;
    public String name;
    public String icon;
    public int people_number;
    public int post_number;
}
