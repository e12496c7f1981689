// Stand-in for the Google Mobile Ads SDK's interstitial ad, which no registry here serves. There
// is no ad server: loadAd loads nothing, no listener is called and show shows nothing, as on a
// device that gets no ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * All empty here; the SDK's class loads an ad, reports to the listener and shows the ad full
 * screen.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
