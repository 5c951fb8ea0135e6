// Stand-in for Google's mobile ads SDK, which is not served here: it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** A pop-up ad: loadAd makes it loaded at once and tells the listener; show logs the unit id. */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Loads synchronously and needs a listener set first; the SDK loads asynchronously, and
        // its listener is optional.
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "interstitial shown: " + adUnitId);
    }
}
