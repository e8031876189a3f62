/*
 * Holds the user's diamond VIP background, name, level and expiry state, plus a list of Right
 * entries, each with an image, a title, a link and button text.
 */
package com.pelnotia.gamebox.bean;

import java.util.List;

public class MyDVipInfo {

    public String dia_vip_background;
    public String dia_vip_name;
    public int dia_vip_level; //0:还没有钻石vip; 1-4为四个等级
    public String expires_in;
    public int expires; //0还没有vip; 1:已经过期; 2:即将过期
    public List<Right> interest;

    public static class Right {
        public String image;
        public String title;
        public String url;
        public String btn_txt;
    }
}
