/*
 * Holds one mineral record: behaviour name, count, icon, creation and validity times as strings.
 */
package com.pelnotia.gamebox.bean;

public class MineralRecordInfo {

    public String behavior_name;
    public String behavior_count;
    public String icon;
    public String create_time;
    public String valid_time;

}
