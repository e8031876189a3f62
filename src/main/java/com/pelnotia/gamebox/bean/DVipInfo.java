/*
 * Holds one diamond VIP offer with its price, validity class, bonus rates, trading limits and
 * remaining purchase time. Only the nested Discount is Parcelable. It writes id, discount, title
 * and isSelected in that order, and its Parcel constructor, reached through CREATOR, reads them
 * back in the same order.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DVipInfo {
    public int id;
    //钻石Vip类别ID
    public String dia_vip_name;
    //钻石Vip类别名称
    public float price;
    //价格
    public String expires_in;
    //有效期类别   30/60/90/180/360
    public String mineral_addition;
    //挖矿行为额外加权系数(单位：%)
    public String month_bro_price;
    //常规月交易额
    public String max_bro_price;
    //最高月交易额
    public String red_packet_fee_discount;
    //红包手续费比例
    public int last_time;
    //剩余购买时间（单位：秒）
    public String background;
    //背景图片

    public static class Discount implements Parcelable {
        /**
         * Sentinel id for the choice of using no discount; it is a plain int, so it survives
         * parceling like any other id.
         */
        public static final int ID_NO_USE = -99; //id = -99 => "不使用优惠"
        public int id;
        public int discount;
        public String title;
        public boolean isSelected;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.discount);
            dest.writeString(this.title);
            // isSelected goes out as a byte 1 or 0 and comes back true for any non-zero byte.
            dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        }

        public Discount() {
        }

        /**
         * Reads two ints, a string and a byte, matching writeToParcel exactly; reordering either
         * side shifts every later field.
         */
        protected Discount(Parcel in) {
            this.id = in.readInt();
            this.discount = in.readInt();
            this.title = in.readString();
            this.isSelected = in.readByte() != 0;
        }

        public static final Parcelable.Creator<Discount> CREATOR = new Parcelable.Creator<Discount>() {
            @Override
            public Discount createFromParcel(Parcel source) {
                return new Discount(source);
            }

            @Override
            public Discount[] newArray(int size) {
                return new Discount[size];
            }
        };
    }

}
