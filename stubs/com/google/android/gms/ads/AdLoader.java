// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only what this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;

/**
 * Each load answers later on the main thread with one test ad: an app-install ad and a content ad
 * in turn, the turn shared by all loaders.
 */
public class AdLoader {
    private static int turn = 0;

    private final NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        installListener = builder.installListener;
        contentListener = builder.contentListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        // In this stub the kind alternates by a static counter shared by all loaders, and no
        // request is made. The Mobile Ads SDK instead fetches an ad for the unit over the network.
        final boolean install = turn++ % 2 == 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (install) {
                    installListener.onAppInstallAdLoaded(new NativeAppInstallAd("Test install ad",
                            "Test install ad body", "Install", testImage(Color.GREEN)));
                } else {
                    contentListener.onContentAdLoaded(new NativeContentAd("Test content ad",
                            "Test content ad body", "Open", testImage(Color.BLUE),
                            Collections.singletonList(testImage(Color.MAGENTA))));
                }
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    private static NativeAd.Image testImage(int color) {
        return new NativeAd.Image(new ColorDrawable(color));
    }

    public static class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {}

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        /**
         * Options are ignored in this stub, unlike in the SDK.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
