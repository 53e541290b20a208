/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: an ad service is not rebuilt here. Only the
 * member that the app calls is present.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called once the user has closed a shown interstitial. */
    public void onAdClosed() {
    }
}
