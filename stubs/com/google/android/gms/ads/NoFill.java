// Stand-in plumbing for Google Play services' ads: reports "no fill" to a listener later.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Shared by AdView and InterstitialAd: no ad ever loads in this stand-in. */
final class NoFill {

    /** Error code given to AdListener.onAdFailedToLoad: no ad was available. */
    static final int ERROR_CODE_NO_FILL = 3;

    /** Supplies the listener that is set at delivery time (the app sets it after loadAd). */
    interface ListenerSource {
        AdListener currentListener();
    }

    private NoFill() {
    }

    static void deliverLater(final ListenerSource source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.currentListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
