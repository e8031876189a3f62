/*
 * Holds a user's rating comment on a game with its score, time and like count and state.
 */
package com.pelnotia.gamebox.bean;

/**
 * 游戏评论
 */
public class GameCommentInfo {
    public int id;
    public String head_img;
    public String nickname;
    public String text;
    public long create_time; // 秒
    public int rating;
    public int rated_count;
    public int rated_by; // 1 已点赞
}
