/*
 * Holds a message's text, time, icon and the URL it links to.
 */
package com.pelnotia.gamebox.bean;

/**
 * 消息
 */
public class MessageInfo {
    public String content;
    public String time;
    public String icon;
    public String url;
}
