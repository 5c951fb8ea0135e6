// Stand-in for Google's mobile ads SDK, which is not served here: it serves no ad.
package com.google.android.gms.ads;

/** Told when an ad has loaded or closed. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
