/*
 * Holds one day of the sign-in calendar with its coin and mining rewards and a flag set on the
 * client, and can be passed in a Parcel.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 签到日历中的一天
 */
public class SignInDayInfo implements Parcelable {
    public int day;
    public String reward_coin;
    public String reward_mineral;
    /**
     * Set on the client for the day that can be signed in now.
     */
    public boolean canGet;

    public SignInDayInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.day);
        dest.writeString(this.reward_coin);
        dest.writeString(this.reward_mineral);
        // canGet is written as one byte, 1 for true and 0 for false; the constructor turns any
        // non-zero byte back into true.
        dest.writeByte(this.canGet ? (byte) 1 : (byte) 0);
    }

    protected SignInDayInfo(Parcel in) {
        // Reads in the write order: an int, two strings, then the byte.
        this.day = in.readInt();
        this.reward_coin = in.readString();
        this.reward_mineral = in.readString();
        this.canGet = in.readByte() != 0;
    }

    /**
     * SignInRecordInfo also uses this creator to rebuild its list of days.
     */
    public static final Parcelable.Creator<SignInDayInfo> CREATOR = new Parcelable.Creator<SignInDayInfo>() {
        @Override
        public SignInDayInfo createFromParcel(Parcel source) {
            return new SignInDayInfo(source);
        }

        @Override
        public SignInDayInfo[] newArray(int size) {
            return new SignInDayInfo[size];
        }
    };
}
