/*
 * Parcelable wrapper for one immutable string. PictureChose fills it with a local file path and
 * puts it into its result Intent.
 */
package com.torrato.punch.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Picture implements Parcelable {
    private final String data;

    public Picture(String data) {
        this.data = data;
    }

    /**
     * Reads back the single string written by writeToParcel; a null string survives the round trip
     * as null.
     */
    protected Picture(Parcel in) {
        data = in.readString();
    }

    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
