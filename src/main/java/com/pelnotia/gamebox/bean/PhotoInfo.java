/*
 * Holds one photo that may come from a server through img or img_big, or from a local file through
 * filePath, along with an upload state, and makes it Parcelable. getImg picks which source to
 * show. writeToParcel and the Parcel constructor move all seven fields in the same order.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnotia.gamebox.base.util.CommonUtils;

public class PhotoInfo implements Parcelable {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_UPLOADING = 1;//上传中
    public static final int STATE_UPLOAD_ERR = 2;//上传失败

    public int id;
    public String img;
    public String time;
    public String img_big;
    public String filePath;
    /**
     * Defaults to 0, which equals STATE_NORMAL.
     */
    public int state;
    /**
     * An int flag rather than a boolean, and parceled as an int.
     */
    public int isSelected;

    public String getImg() {
        if (CommonUtils.isNotEmpty(img_big)) return img_big;
        if (CommonUtils.isNotEmpty(img)) return img;
        if (CommonUtils.isNotEmpty(filePath)) return "file://" + filePath;
        return null;
    }

    public PhotoInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.img);
        dest.writeString(this.time);
        dest.writeString(this.img_big);
        dest.writeString(this.filePath);
        dest.writeInt(this.state);
        dest.writeInt(this.isSelected);
    }

    protected PhotoInfo(Parcel in) {
        this.id = in.readInt();
        this.img = in.readString();
        this.time = in.readString();
        this.img_big = in.readString();
        this.filePath = in.readString();
        this.state = in.readInt();
        this.isSelected = in.readInt();
    }

    public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
