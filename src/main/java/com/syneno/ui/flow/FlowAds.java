/*
 * Every AdItem reports no loaded ad, returns null for both the cached and the created view, and
 * discards the listener. Callers must therefore handle a null view and a state that never becomes
 * loaded.
 */
package com.syneno.ui.flow;

import android.view.View;

/** Stand-in for the in-feed ad SDK, which is not available: no ad ever loads. */
public class FlowAds {

    public static class AdItem {

        /** Would be told when the ad loads; no ad ever does. */
        public interface AdListener {
        }

        public boolean isAdLoaded() {
            return false;
        }

        public View getCachedAdView() {
            return null;
        }

        /** No ad view is made: there is no loaded ad to show. */
        public View createAdView(int layoutRes) {
            return null;
        }

        public void setAdListener(AdListener listener) {
        }
    }
}
