/*
 * A ViewPager whose paging can be turned off from code through setCanScroll. While it is off, both
 * intercept and touch handling report the event as unhandled, so swipes do not page. Any exception
 * thrown inside ViewPager's own touch handling is swallowed and also treated as unhandled.
 */
package com.syneno.function.gallery.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A customized ViewPager whose scrolling can be turned on or off by code.
 */
public class GalleryViewPager extends ViewPager {

    /**
     * Paging is on until setCanScroll(false) is called.
     */
    private boolean canScroll = true;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An exception from the superclass falls through to the final return false.
        try {
            if (canScroll) {
                return super.onTouchEvent(ev);
            } else {
                return false;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (canScroll) {
                return super.onInterceptTouchEvent(ev);
            } else {
                return false;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
