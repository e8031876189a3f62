/*
 * Holds one post in a circle with its author, text, time, like and reply counts, and a hot flag
 * that the client sets.
 */
package com.pelnotia.gamebox.bean;

/**
 * 圈子动态
 */
public class CircleDynamicInfo {
    public int id;
    public int circle_id;
    public int user_id;
    public String nickname;
    public String head_img;
    public String content;
    public String create_time;
    public int like_num;
    public int review_num;
    /**
     * Set on the client for the hot post put first in the list.
     */
    public boolean isHot;
}
