/*
 * Holds one media item's details (title, path, uri, dimensions, orientation, duration, size, index
 * and extra paths) and carries them through an Android Parcel. writeToParcel and the Parcel
 * constructor must handle fields in the same order. Index and size are not parcelled, so a
 * restored copy has index 0 and size 0.
 */
package com.syneno.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ThumbnailBean implements Parcelable {
    private String title;
    private String path;
    private long timestamp;
    private boolean selected = false;
    private Uri uri;
    private int width = 0;
    private int height = 0;
    private int index = 0;
    private long size;

    private int orientation = 0;
    private String tempPath;
    private long duration;
    private String originalPath;

    public ThumbnailBean() {
    }

    /**
     * True when title or path is null or empty.
     */
    public boolean isIncomplete() {
        return TextUtils.isEmpty(title) || TextUtils.isEmpty(path);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field.
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(timestamp);
        // The boolean travels as an int, 1 for true and 0 for false.
        dest.writeInt(selected ? 1 : 0);
        // uri must be set before parcelling, since calling toString() on a null uri throws
        // NullPointerException.
        dest.writeString(uri.toString());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeString(tempPath);
        dest.writeLong(duration);
        dest.writeString(originalPath);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote, so index and size keep their defaults
     * of 0.
     */
    public ThumbnailBean(Parcel in) {
        title = in.readString();
        path = in.readString();
        timestamp = in.readLong();
        this.selected = in.readInt() == 1;
        // Rebuilds the Uri from the string form written by writeToParcel.
        this.uri = Uri.parse(in.readString());
        this.width = in.readInt();
        this.height = in.readInt();
        this.orientation = in.readInt();
        this.tempPath = in.readString();
        this.duration = in.readLong();
        this.originalPath = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild single beans and arrays of them from a Parcel.
     */
    public static final Creator<ThumbnailBean> CREATOR = new Creator<ThumbnailBean>() {
        @Override
        public ThumbnailBean createFromParcel(Parcel in) {
            return new ThumbnailBean(in);
        }

        @Override
        public ThumbnailBean[] newArray(int size) {
            return new ThumbnailBean[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
