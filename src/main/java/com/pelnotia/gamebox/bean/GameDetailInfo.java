/*
 * Extends GameInfo with detail-page data: cover, introduction, developer, screenshots, rows of
 * paired l and r strings, welfare items, hot circles, coupons, a collect flag and a screenshot
 * display mode.
 */
package com.pelnotia.gamebox.bean;

import java.util.List;

/**
 * 游戏详情
 */

public class GameDetailInfo extends GameInfo {
    public String detail_cover;
    public String introduction;
    public String from;
    public String dev_name;
    public String share_url;
    public int is_bgcc_game; // 是否是渠道包游戏，1 表示是
    public List<String> screenshot;
    public List<OtherInfo> other_info;
    public List<Welfare> welfare_list;


    public int is_collect;
    public List<CircleInfo> hot_circles;
    public List<CouponInfo> coupon;
    public int screenshot_type; // 产品图和实际截图显示模式 [ 0 =》 实际截图显示 , 1 =》产品图显示 ,  2 => 两者都显示 ]

    public static class OtherInfo {
        public String l;
        public String r;
    }

    public static class Welfare {
        public String icon;
        public String desc;
    }
}
