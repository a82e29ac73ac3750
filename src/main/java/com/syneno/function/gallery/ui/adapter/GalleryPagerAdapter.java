/*
 * Serves a view pager its pages from the list given at construction; the list is held as passed,
 * so the page count and order follow that list.
 */
package com.syneno.function.gallery.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syneno.app.BaseGalleryActivity;

import java.util.ArrayList;

/**
 * The gallery's pages, one fragment each.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<BaseGalleryActivity> pages;

    public GalleryPagerAdapter(FragmentManager fm, ArrayList<BaseGalleryActivity> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Position runs from 0 to getCount() - 1, and each page must be a Fragment, as the return
        // type requires.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
