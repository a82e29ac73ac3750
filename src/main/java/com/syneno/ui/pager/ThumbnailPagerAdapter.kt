/*
 * Supplies one VideoPreviewFragment per thumbnail to a ViewPager through
 * FragmentStatePagerAdapter. getCount follows the list size and treats a null list as empty.
 */
package com.syneno.ui.pager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.ViewGroup
import com.syneno.bean.ThumbnailBean
import com.syneno.ui.activity.VideoPreviewFragment

class ThumbnailPagerAdapter(
        fragmentManager: FragmentManager,
        private val thumbnails: List<ThumbnailBean?>?) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return VideoPreviewFragment()
    }

    /**
     * The bean is set after the base class creates or reuses the fragment, so every instantiated
     * page gets its item. Positions outside the list leave it unset.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is VideoPreviewFragment) {
            val count = thumbnails?.size ?: 0
            if (position in 0 until count) {
                fragment.setBean(thumbnails?.get(position))
            }
        }
        return fragment
    }

    override fun getCount(): Int {
        return thumbnails?.size ?: 0
    }

}
