/*
 * Holds an app version check result, with the version codes, download link, name, description,
 * image and a WeChat QR code, and makes it Parcelable so it can be passed between components.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfo implements Parcelable {
    public int version;
    public String app_download;
    public String version_name;
    public String version_desc;
    public String image;
    public String weixin_qrcode;
    public int base_version;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is version, base_version, then five strings. The Parcel constructor must match this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeInt(this.base_version);
        // version_name is written before app_download, against declaration order; the Parcel
        // constructor reads them in this written order.
        dest.writeString(this.version_name);
        dest.writeString(this.app_download);
        dest.writeString(this.version_desc);
        dest.writeString(this.image);
        dest.writeString(this.weixin_qrcode);
    }

    protected VersionInfo(Parcel in) {
        this.version = in.readInt();
        this.base_version = in.readInt();
        this.version_name = in.readString();
        this.app_download = in.readString();
        this.version_desc = in.readString();
        this.image = in.readString();
        this.weixin_qrcode = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel source) {
            return new VersionInfo(source);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
}
