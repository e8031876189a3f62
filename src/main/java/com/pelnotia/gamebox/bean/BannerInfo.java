/*
 * Holds one banner entry (title, cover image, link, content, target type, share link and a login
 * flag) and lets Android pass it between components as a Parcelable. writeToParcel writes the
 * seven fields in a fixed order, and the protected Parcel constructor, reached through CREATOR,
 * reads them back in that same order, so the two must always be changed together.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerInfo implements Parcelable {
    public static final int TYPE_TO_LINK = 2;   //跳转到网页
    public static final int TYPE_TO_HEAD_LINE_DETAIL = 1;   //跳转到头条详情
    public String title;
    public String cover;
    public String url;
    public String content;
    /**
     * New instances default to TYPE_TO_LINK; the Parcel constructor replaces this with whatever
     * value was written.
     */
    public int types = TYPE_TO_LINK;
    public String share_url;
    public int loginin;

    @Override
    public String toString() {
        return "BannerInfo{" +
                "title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", url='" + url + '\'' +
                ", content='" + content + '\'' +
                ", types=" + types +
                ", loginin=" + loginin +
                ", share_url='" + share_url + '\'' +
                '}';
    }

    public BannerInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.url);
        dest.writeString(this.content);
        dest.writeInt(this.types);
        dest.writeInt(this.loginin);
        // share_url goes after loginin in the stream rather than in declaration order, and the
        // Parcel constructor reads it at that same position.
        dest.writeString(this.share_url);
    }

    protected BannerInfo(Parcel in) {
        this.title = in.readString();
        this.cover = in.readString();
        this.url = in.readString();
        this.content = in.readString();
        this.types = in.readInt();
        this.loginin = in.readInt();
        this.share_url = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<BannerInfo> CREATOR = new Parcelable.Creator<BannerInfo>() {
        @Override
        public BannerInfo createFromParcel(Parcel source) {
            return new BannerInfo(source);
        }

        @Override
        public BannerInfo[] newArray(int size) {
            return new BannerInfo[size];
        }
    };
}
