// Stand-in for Google Play services' ads InterstitialAd: every load fails with "no fill".
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Reports a failure (no fill) to the listener that is set when the posted message runs. */
    public void loadAd(AdRequest request) {
        NoFill.deliverLater(new NoFill.ListenerSource() {
            @Override
            public AdListener currentListener() {
                return adListener;
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** Does nothing: no ad is ever loaded. */
    public void show() {
    }
}
