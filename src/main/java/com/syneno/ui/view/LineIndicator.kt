/*
 * Serves only as a namespace for the page change callback.
 */
package com.syneno.ui.view

class LineIndicator {

    // Told of the page a pager moves to, beside ViewPager's own listener.
    interface PageChangeCallback {
        fun onPageChanged(position: Int)
    }
}
