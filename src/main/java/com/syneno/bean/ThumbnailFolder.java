/*
 * Groups thumbnails under one folder with a path, display name, cover item, item list, count and
 * key. The cover's selected state is read and written on the cover bean itself, so a cover must be
 * set before those calls.
 */
package com.syneno.bean;

import java.util.ArrayList;

public class ThumbnailFolder {
    private String path;
    private ThumbnailBean cover;
    private ArrayList<ThumbnailBean> items;
    private String name;
    private int count = 0;
    private String key;
    private boolean selected;

    public ThumbnailFolder() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathAndName(String path) {
        this.path = path;
        // substring(sep) keeps the slash, so "/sdcard/DCIM" gives the name "/DCIM". With no slash,
        // sep is -1 and substring throws StringIndexOutOfBoundsException.
        int sep = path.lastIndexOf("/");
        name = path.substring(sep);
    }

    public void setName(String name) {
        this.name = name;
    }

    public ThumbnailBean getCover() {
        return cover;
    }

    public void setCover(ThumbnailBean thumbnailBean) {
        cover = thumbnailBean;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(ArrayList<ThumbnailBean> items) {
        this.items = items;
    }

    public ArrayList<ThumbnailBean> getItems() {
        return items;
    }

    /**
     * Reads the cover bean's own flag and throws NullPointerException if no cover has been set.
     */
    public boolean isCoverSelected() {
        return this.cover.isSelected();
    }

    public void setCoverSelected(boolean coverSelected) {
        this.cover.setSelected(coverSelected);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * This class has no setter for this field, so it stays false.
     */
    public boolean isSelected() {
        return selected;
    }
}
