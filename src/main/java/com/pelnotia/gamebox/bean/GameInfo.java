/*
 * Holds the base fields of one game, such as id, version, icon, name, download link and count,
 * score, tags and package name; GameDetailInfo builds on them.
 */
package com.pelnotia.gamebox.bean;

import java.util.List;

/**
 * 游戏
 */

public class GameInfo {
    public int id;
    public String version;
    public String icon;
    public String game_name;
    public String down_url;
    public int dow_num;
    public String game_score;
    public String start_time;
    public List<String> game_tags;
    public String pack_name;
    public String features;
}
