/*
 * Holds a comment on a circle post with its author, time, text and like state; review_category
 * says how to read the text.
 */
package com.pelnotia.gamebox.bean;

/**
 * 动态评论
 */
public class DynamicCommentInfo {
    public int id;
    public int content_id;
    public int user_id;
    public String nickname;
    public String head_img;
    public String create_time;
    public String review;
    public String text;
    public int review_category; // 1 纯文本, 其他为回复某人的 JSON
    public int like_num;
    public int is_like;
}
