/*
 * Holds a red packet's details with its got, taken and expired flags kept as strings, and can be
 * passed in a Parcel.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包详情. got, status and overtime are "1" when set: already got, all taken, expired.
 */
public class RedPacketDetailInfo implements Parcelable {
    public String no;
    public String icon;
    public String circle_name;
    public String nickname;
    public String got;
    public String status;
    public String overtime;

    public RedPacketDetailInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All seven strings are written in field order; a null field is written as a null string
        // and read back as null.
        dest.writeString(this.no);
        dest.writeString(this.icon);
        dest.writeString(this.circle_name);
        dest.writeString(this.nickname);
        dest.writeString(this.got);
        dest.writeString(this.status);
        dest.writeString(this.overtime);
    }

    protected RedPacketDetailInfo(Parcel in) {
        // Has to read in the same order writeToParcel writes; swapping two lines would silently
        // swap their values, e.g. status and overtime, with no error.
        this.no = in.readString();
        this.icon = in.readString();
        this.circle_name = in.readString();
        this.nickname = in.readString();
        this.got = in.readString();
        this.status = in.readString();
        this.overtime = in.readString();
    }

    /**
     * Lets Parcel rebuild single objects and arrays of this type.
     */
    public static final Parcelable.Creator<RedPacketDetailInfo> CREATOR = new Parcelable.Creator<RedPacketDetailInfo>() {
        @Override
        public RedPacketDetailInfo createFromParcel(Parcel source) {
            return new RedPacketDetailInfo(source);
        }

        @Override
        public RedPacketDetailInfo[] newArray(int size) {
            return new RedPacketDetailInfo[size];
        }
    };
}
