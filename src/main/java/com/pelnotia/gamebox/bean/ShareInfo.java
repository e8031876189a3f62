/*
 * Holds what one share action needs: a title, text, link, local or remote image, platform type, a
 * type and a direct-share flag. It is Parcelable: writeToParcel and the Parcel constructor move
 * the eight fields in the same order.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ResUtils;

public class ShareInfo implements Parcelable {

    public static final int PLATFORM_TYPE_QQ = 1;
    public static final int PLATFORM_TYPE_WECHAT = 2;
    public static final int PLATFORM_TYPE_WECHAT_CIRCLE = 3;
    public static final int PLATFORM_TYPE_QQ_ZONE = 4;

    /**
     * Resolved through ResUtils whenever an instance is created, including inside the Parcel
     * constructor, which then overwrites it with the parceled title.
     */
    public String title = ResUtils.getText(R.string.app_name);
    public String text;//内容
    public String url;
    public String imagePath;
    public String imageUrl;
    /**
     * New instances target PLATFORM_TYPE_QQ_ZONE; the Parcel constructor replaces this with the
     * written value.
     */
    public int shareType = PLATFORM_TYPE_QQ_ZONE;//平台
    public int type;
    public boolean isDirectShare;

    public ShareInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.imagePath);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.shareType);
        dest.writeInt(this.type);
        dest.writeByte(this.isDirectShare ? (byte) 1 : (byte) 0);
    }

    protected ShareInfo(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.url = in.readString();
        this.imagePath = in.readString();
        this.imageUrl = in.readString();
        this.shareType = in.readInt();
        this.type = in.readInt();
        // Only a byte equal to 1 reads as true; the writer emits only 1 or 0, so the flag survives
        // the round trip.
        this.isDirectShare = in.readByte() == 1;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
