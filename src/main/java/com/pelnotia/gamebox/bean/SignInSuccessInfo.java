/*
 * Holds what a successful sign-in returns: the running day count, the rewards now and next, a link
 * and share data, all parcelable so the whole result can be passed on.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 签到成功结果
 */
public class SignInSuccessInfo implements Parcelable {
    public int sign_days_count;
    public String now_reward_coin;
    public String now_reward_mineral;
    public int can_reward_day;
    public String can_reward_coin;
    public String next_reward_mineral;
    public String url;
    public ShareInfo share;

    public SignInSuccessInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sign_days_count);
        dest.writeString(this.now_reward_coin);
        dest.writeString(this.now_reward_mineral);
        dest.writeInt(this.can_reward_day);
        dest.writeString(this.can_reward_coin);
        dest.writeString(this.next_reward_mineral);
        dest.writeString(this.url);
        // The nested ShareInfo is written together with its class name, so the reader needs a
        // class loader that can find ShareInfo.
        dest.writeParcelable(this.share, flags);
    }

    protected SignInSuccessInfo(Parcel in) {
        this.sign_days_count = in.readInt();
        this.now_reward_coin = in.readString();
        this.now_reward_mineral = in.readString();
        this.can_reward_day = in.readInt();
        this.can_reward_coin = in.readString();
        this.next_reward_mineral = in.readString();
        this.url = in.readString();
        // ShareInfo's own class loader resolves the written class name; the eight reads keep the
        // exact write order.
        this.share = in.readParcelable(ShareInfo.class.getClassLoader());
    }

    /**
     * Creator that Parcel uses to rebuild this type and arrays of it.
     */
    public static final Parcelable.Creator<SignInSuccessInfo> CREATOR = new Parcelable.Creator<SignInSuccessInfo>() {
        @Override
        public SignInSuccessInfo createFromParcel(Parcel source) {
            return new SignInSuccessInfo(source);
        }

        @Override
        public SignInSuccessInfo[] newArray(int size) {
            return new SignInSuccessInfo[size];
        }
    };
}
