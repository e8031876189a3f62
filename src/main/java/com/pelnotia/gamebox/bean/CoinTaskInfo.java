/*
 * Holds one coin-earning task: its titles, image, badge text, link URL and badge state.
 */
package com.pelnotia.gamebox.bean;

/**
 * 赚金币任务
 */
public class CoinTaskInfo {
    public String title;
    public String half_title;
    public String img;
    public String sign_str;
    public String url;
    public int sign; // 1 即将开放, 4 标签置灰
}
