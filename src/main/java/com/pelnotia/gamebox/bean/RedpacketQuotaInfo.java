/*
 * Holds today's remaining and daily coin payment quota and the user's authentication type,
 * parcelled as two longs and an int.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 金币支付额度
 */
public class RedpacketQuotaInfo implements Parcelable {
    public long g_unused;    //今日剩余额度
    public long g_day_limit; //每日额度
    public int authentic_type;

    public RedpacketQuotaInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order long, long, int must match the reads in the Parcel constructor.
        dest.writeLong(this.g_unused);
        dest.writeLong(this.g_day_limit);
        dest.writeInt(this.authentic_type);
    }

    protected RedpacketQuotaInfo(Parcel in) {
        // Reads back in write order; a mismatch would mix up the two quota values without any
        // error.
        this.g_unused = in.readLong();
        this.g_day_limit = in.readLong();
        this.authentic_type = in.readInt();
    }

    /**
     * Creator that Parcel uses to rebuild this type.
     */
    public static final Parcelable.Creator<RedpacketQuotaInfo> CREATOR = new Parcelable.Creator<RedpacketQuotaInfo>() {
        @Override
        public RedpacketQuotaInfo createFromParcel(Parcel source) {
            return new RedpacketQuotaInfo(source);
        }

        @Override
        public RedpacketQuotaInfo[] newArray(int size) {
            return new RedpacketQuotaInfo[size];
        }
    };
}
