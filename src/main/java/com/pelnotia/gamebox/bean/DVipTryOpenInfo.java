/*
 * Holds one diamond VIP trial or purchase option for display, with every field, including price,
 * level and discount, kept as a String exactly as received.
 */
package com.pelnotia.gamebox.bean;

public class DVipTryOpenInfo {

    public String id;
    public String level;
    public String title;
    public String beans;
    public String background;
    public String price;
    public String background_color;
    public String mark_price;
    public String act_sell;
    public String act_all;
    public String discount;
    public String mineral_addition;

    public String month_bro_price;
    public String max_bro_price;
    public String red_packet_fee_discount;
    public String dia_vip_name;
}
