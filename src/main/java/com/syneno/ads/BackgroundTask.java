/*
 * cancel() has no body, so any call, repeated or not, has no effect.
 */
package com.syneno.ads;

/** Stand-in for the ad SDK's background loader: there is no ad loading to cancel. */
public class BackgroundTask {

    public void cancel() {
    }
}
