package com.syneno.ui.flow.ad;

import com.syneno.ads.placement.AdPosition;

/** Stand-in for an in-feed ad slot of the ad SDK: a row ad or an inline ad at a grid position. */
public class AdItem extends com.syneno.ui.flow.FlowAds.AdItem {
    private final boolean rowAd;
    private final AdPosition position;

    public AdItem(boolean rowAd, AdPosition position) {
        this.rowAd = rowAd;
        this.position = position;
    }

    public boolean isRowAd() {
        return rowAd;
    }

    public boolean isInlineAd() {
        return !rowAd;
    }

    public AdPosition getPosition() {
        return position;
    }
}
