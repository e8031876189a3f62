/*
 * Holds one top-up choice: its id, the coins it gives and its price.
 */
package com.pelnotia.gamebox.bean;

/**
 * 充值选项: id 0 is the amount the user typed.
 */
public class PayOptionInfo {
    public int id;
    public int getGold;
    public float money;
}
