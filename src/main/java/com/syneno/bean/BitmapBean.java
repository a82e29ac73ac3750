/*
 * Carries a media item between screens through a Parcel, field by field in one fixed order. All
 * fields are public and start as null or 0.
 */
package com.syneno.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media item handed to the collage editor. type is the file-type code (4 = video, 1 = GIF);
 * sourceType 1 marks an item that came from the vault.
 */
public class BitmapBean implements Parcelable {
    public String path;
    public int height;
    public int width;
    public long timestamp;
    public long size;
    public int type;
    public long duration;
    public Uri uri;
    public int orientation;
    public String filePath;
    public int sourceType;

    public BitmapBean() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; a field added on one side only, or at
     * another spot, shifts every later value. Swapping height and width here would turn a 400x300
     * item into 300x400.
     */
    protected BitmapBean(Parcel in) {
        path = in.readString();
        height = in.readInt();
        width = in.readInt();
        timestamp = in.readLong();
        size = in.readLong();
        type = in.readInt();
        duration = in.readLong();
        // The Uri class loader lets readParcelable rebuild the Uri; a null written by
        // writeParcelable reads back as null.
        uri = in.readParcelable(Uri.class.getClassLoader());
        orientation = in.readInt();
        filePath = in.readString();
        sourceType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as BitmapBean(Parcel).
        dest.writeString(path);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeLong(timestamp);
        dest.writeLong(size);
        dest.writeInt(type);
        dest.writeLong(duration);
        dest.writeParcelable(uri, flags);
        dest.writeInt(orientation);
        dest.writeString(filePath);
        dest.writeInt(sourceType);
    }

    public int getSourceType() {
        return sourceType;
    }

    @Override
    public int describeContents() {
        // 0: the Parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds CREATOR by this exact name to rebuild the bean from a Parcel.
     */
    public static final Creator<BitmapBean> CREATOR = new Creator<BitmapBean>() {
        @Override
        public BitmapBean createFromParcel(Parcel in) {
            return new BitmapBean(in);
        }

        @Override
        public BitmapBean[] newArray(int size) {
            return new BitmapBean[size];
        }
    };
}
