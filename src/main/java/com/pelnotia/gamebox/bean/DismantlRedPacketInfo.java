/*
 * Holds the result of opening a red packet, with its number, coin amount, circle and sender
 * nickname, and can be passed in a Parcel.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拆红包结果
 */
public class DismantlRedPacketInfo implements Parcelable {
    public String no;
    public long coin;
    public String circle_name;
    public String nickname;

    public DismantlRedPacketInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four fields are written in a fixed order, and the Parcel constructor has to read
        // them back in exactly this order, so both sides change together.
        dest.writeString(this.no);
        dest.writeLong(this.coin);
        dest.writeString(this.circle_name);
        dest.writeString(this.nickname);
    }

    protected DismantlRedPacketInfo(Parcel in) {
        // Reads in the order writeToParcel wrote; a field added to one side only would shift every
        // later value.
        this.no = in.readString();
        this.coin = in.readLong();
        this.circle_name = in.readString();
        this.nickname = in.readString();
    }

    /**
     * Parcelable requires this so instances and arrays can be rebuilt from a Parcel.
     */
    public static final Parcelable.Creator<DismantlRedPacketInfo> CREATOR = new Parcelable.Creator<DismantlRedPacketInfo>() {
        @Override
        public DismantlRedPacketInfo createFromParcel(Parcel source) {
            return new DismantlRedPacketInfo(source);
        }

        @Override
        public DismantlRedPacketInfo[] newArray(int size) {
            return new DismantlRedPacketInfo[size];
        }
    };
}
