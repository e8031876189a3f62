/*
 * One row of the coin history list; which fields are filled depends on type.
 */
package com.pelnotia.gamebox.bean;

/**
 * 金币记录: type 0 is a month group (time, sub, add), type 1 a record in it.
 */
public class CoinRecordInfo {
    public int type;
    public String time;
    public String sub;
    public String add;
    public String icon;
    public String remark;
    public String num;
}
