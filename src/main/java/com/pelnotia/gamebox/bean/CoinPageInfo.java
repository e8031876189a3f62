/*
 * Holds a coin page: balance, price, power, an upgrade flag and a list of per-category coin
 * entries, each tied to a category id such as CATEGORY_GAME, CATEGORY_CIRCLE or CATEGORY_TOPLINE.
 */
package com.pelnotia.gamebox.bean;

import java.util.List;

public class CoinPageInfo {
    public static final int CATEGORY_GAME = 4;       //游戏
    public static final int CATEGORY_CIRCLE = 5; //圈子
    public static final int CATEGORY_TOPLINE = 7;    //头条
    public long balance;   //可用原石
    public String price;
    public String power;
    public int up_link;   //前往升级？-1:未开通；0:已开通未升级；1:已开通已升级
    public List<GetCoinInfo> beans_list;

    public static class GetCoinInfo {
        public String category_name;
        public int category_id;
        public long coin;   //原石数量
    }
}
