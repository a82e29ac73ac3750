/*
 * An immutable value: the package name, drawable resource and pixel size are fixed at construction
 * and only read afterwards.
 */
package com.syneno.bean;

/**
 * One emoji of a sticker set: its picture resource and its size in pixels on the collage.
 */
public class EmojiBean {

    private final String packageName;
    private final int resId;
    private final int width;
    private final int height;

    public EmojiBean(String packageName, int resId, int width, int height) {
        this.packageName = packageName;
        this.resId = resId;
        this.width = width;
        this.height = height;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getResId() {
        return resId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
