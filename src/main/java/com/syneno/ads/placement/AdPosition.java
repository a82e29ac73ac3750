/*
 * Subclasses supply the row and column; the class itself holds no state.
 */
package com.syneno.ads.placement;

/**
 * Stand-in for the ad SDK's placement: the grid row and column an ad would take. The SDK makes
 * these; none exists here.
 */
public abstract class AdPosition {

    public abstract int getRow();

    public abstract int getColumn();
}
