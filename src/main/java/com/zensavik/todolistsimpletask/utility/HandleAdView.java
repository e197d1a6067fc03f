/*
 * Shows banner and interstitial ads only when a network is available and enough time has passed
 * since times kept in SettingPrefrences. initAdView records the banner reference time, and
 * loadAdView compares against it. The banner stays hidden until an ad actually loads, while the
 * interstitial shows itself as soon as it loads.
 */
package com.zensavik.todolistsimpletask.utility;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zensavik.todolistsimpletask.R;

import java.util.concurrent.TimeUnit;

public class HandleAdView {

    /**
     * Five minutes is 300,000 ms for banners; ten minutes is 600,000 ms for interstitials.
     */
    static long ad_view_time_delay = TimeUnit.MINUTES.toMillis(5);
    static long ad_interstial_time_delay = TimeUnit.MINUTES.toMillis(10);

    public static void initAdView(Context context) {
        SettingPrefrences prefrences = new SettingPrefrences(context);
        prefrences.setAdTime();
    }

    public static void loadAdView(Context context, final AdView adView) {
        // Hidden first, so a failed, pending or skipped load never leaves an empty banner visible.
        adView.setVisibility(View.GONE);
        SettingPrefrences prefrences = new SettingPrefrences(context);

        long adDelayTime = prefrences.getAdDelayTime();
        // A banner time stored four minutes ago skips the request; at five minutes or more a
        // request is made.
        if (GlobalData.isNetworkAvailable(context) && (System.currentTimeMillis() - adDelayTime >= ad_view_time_delay)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adView.setVisibility(View.GONE);
                }
            });
        } else
            adView.setVisibility(View.GONE);
    }

    public static void loadInterstialAd(Context context) {
        SettingPrefrences prefrences = new SettingPrefrences(context);
        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        long intestialDelay = prefrences.getInterstialDelay();
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_full_screen));
        if (GlobalData.isNetworkAvailable(context) && (System.currentTimeMillis() - intestialDelay >= ad_interstial_time_delay)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it loads, so it appears over whichever screen is
                    // showing at that moment.
                    mInterstitialAd.show();
                }
            });
        }

    }

}
