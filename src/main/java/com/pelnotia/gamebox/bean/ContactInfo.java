/*
 * Holds one phone contact with an invite status, a selection flag, an avatar and a sort letter,
 * and makes it Parcelable. getLetter derives the letter from the name through pinyin conversion
 * and keeps it in a field. writeToParcel then writes that letter alongside name, phone, status and
 * isSelected, and the Parcel constructor reads them back in the same order.
 */
package com.pelnotia.gamebox.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.common.pinyin.PinyinHelper;
import com.pelnotia.gamebox.common.pinyin.PinyinUtils;

public class ContactInfo implements Parcelable {

    public static final int STATE_NORMAL = 0;    //正常
    public static final int STATE_INVITED = 1;        //已邀请
    public static final int STATE_JOINED = 2;         //已入驻


    public String name;
    public String phone;
    public int status = STATE_NORMAL;
    public boolean isSelected = false;
    /**
     * Not written to the Parcel, so a contact rebuilt from a Parcel has a null head.
     */
    public Bitmap head;

    /**
     * Set only by getLetter or the Parcel constructor; until getLetter runs it stays null, and
     * that null is what gets parceled.
     */
    private String letter;

    public String getLetter() {
        // When CommonUtils.isEmpty reports the name empty, the name itself is overwritten with
        // "#", so the change outlives this call.
        if (CommonUtils.isEmpty(name)) {
            name = "#";
        }
        letter = PinyinUtils.getFirstLetter(PinyinHelper.getInstance().toPinyin(name)).toUpperCase();
        return letter;
    }

    public ContactInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.letter);
        dest.writeInt(this.status);
        // The boolean travels as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected ContactInfo(Parcel in) {
        this.name = in.readString();
        this.phone = in.readString();
        this.letter = in.readString();
        this.status = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
