/*
 * Holds a headline article's cover image, its page URL and the game it refers to.
 */
package com.pelnotia.gamebox.bean;

/**
 * 头条文章详情
 */
public class ArticleInfo {
    public String cover;
    public String url;
    public GameInfo game_info;
}
