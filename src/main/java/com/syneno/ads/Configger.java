/*
 * One eager shared instance answers purchase checks by reading AppPrefs' pssAwasd on every call,
 * so it follows later changes; 0 or less is not purchased.
 */
package com.syneno.ads;

import com.syneno.app.AppPrefs;

/**
 * Stand-in for the ad configuration service, which is not available. Purchased means a VIP level
 * of 1 or more in AppPrefs.
 */
public class Configger {
    private static final Configger INSTANCE = new Configger();

    public static Configger getInstance() {
        return INSTANCE;
    }

    public boolean isPurchased() {
        return AppPrefs.INSTANCE.getPssAwasd() >= 1;
    }
}
