/*
 * Adds the slot kind (row or inline) and its AdPosition to FlowAds.AdItem; subclasses keep its
 * never-loaded, null-view behaviour unless they override it.
 */
package com.syneno.ui.flow.ad;

import com.syneno.ads.placement.AdPosition;

/**
 * Stand-in for an in-feed ad slot of the ad SDK: a row ad or an inline ad at a grid position.
 * The SDK makes these; none exists here, so the album page never gets one.
 */
public abstract class AdItem extends com.syneno.ui.flow.FlowAds.AdItem {

    public abstract boolean isRowAd();

    public abstract boolean isInlineAd();

    public abstract AdPosition getPosition();
}
