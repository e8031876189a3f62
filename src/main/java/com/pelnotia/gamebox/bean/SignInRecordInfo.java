/*
 * Holds the user's sign-in totals, today's state and the calendar of days, and parcels the days
 * through SignInDayInfo's own parceling.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 签到记录
 */
public class SignInRecordInfo implements Parcelable {
    public int sign_in_count; //累计签到天数
    public int sign_in_days;  //本轮已签到天数
    public int is_sign_today; //1 今日已签到
    public List<SignInDayInfo> sign_in_chart;

    public SignInRecordInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sign_in_count);
        dest.writeInt(this.sign_in_days);
        dest.writeInt(this.is_sign_today);
        // writeTypedList writes the count and then each day through SignInDayInfo.writeToParcel; a
        // null list is written as a null marker.
        dest.writeTypedList(this.sign_in_chart);
    }

    protected SignInRecordInfo(Parcel in) {
        this.sign_in_count = in.readInt();
        this.sign_in_days = in.readInt();
        this.is_sign_today = in.readInt();
        // createTypedArrayList rebuilds the days with SignInDayInfo.CREATOR and returns null when
        // a null list was written.
        this.sign_in_chart = in.createTypedArrayList(SignInDayInfo.CREATOR);
    }

    /**
     * Creator that Parcel uses to rebuild this type and arrays of it.
     */
    public static final Parcelable.Creator<SignInRecordInfo> CREATOR = new Parcelable.Creator<SignInRecordInfo>() {
        @Override
        public SignInRecordInfo createFromParcel(Parcel source) {
            return new SignInRecordInfo(source);
        }

        @Override
        public SignInRecordInfo[] newArray(int size) {
            return new SignInRecordInfo[size];
        }
    };
}
