package com.prirorel.helper.interstitial;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ucitava AdMob interstitial i prikazuje ga cim se ucita
 */
public class InterstitialHelper {

    private static final String LOG_TAG = "INTERSTITIAL_LOG_TAG";

    /**
     * The second argument names the place that asked for the ad, for the log.
     */
    public static void ZoviReklame(Context context, final String mesto)
    {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(LOG_TAG, "ucitan interstitial za " + mesto);
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
