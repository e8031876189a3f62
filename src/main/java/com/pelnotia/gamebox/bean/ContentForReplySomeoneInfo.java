/*
 * Parsed from a reply comment's text to learn who was replied to and what was said.
 */
package com.pelnotia.gamebox.bean;

/**
 * The JSON a reply comment's text holds: the replied user and the reply body.
 */
public class ContentForReplySomeoneInfo {
    public String uid;
    public String nickName;
    public String content;
}
