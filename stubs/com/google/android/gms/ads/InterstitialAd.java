// Stand-in for Google Mobile Ads' InterstitialAd, with no ad network behind it: loadAd tells the
// listener the ad loaded at once, and show() logs that the interstitial for its unit was shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void show() {
        Log.i("InterstitialAd", "interstitial shown for " + adUnitId);
    }
}
