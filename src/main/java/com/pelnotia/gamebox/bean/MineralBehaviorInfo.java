/*
 * Holds one mineral behaviour row for a list, with display texts, a status and a local expand
 * flag.
 */
package com.pelnotia.gamebox.bean;

public class MineralBehaviorInfo {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TITLE = 1;
    public String icon;
    public String title;
    public String url;
    public String go_des;
    public String describe;
    public String name;
    public String all_mineral_str;
    public int status;
    public boolean isExpand;

    /**
     * Starts as TYPE_NORMAL unless set to TYPE_TITLE.
     */
    public int item_type = TYPE_NORMAL;
}
