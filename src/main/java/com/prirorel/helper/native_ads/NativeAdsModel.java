/*
 * Loads one AdMob native ad, either app-install or content, into a pair of freshly built views,
 * and reports the outcome to a parent listener. LoadNativeAd destroys any previous ad, creates
 * both views, and starts an AdLoader whose callbacks fill the matching view. It also schedules a
 * retry every refreshRate ms until an ad is showing. A view reports success through its own
 * interface, which sets loadedNativeAdType. Every change of that type calls NativeAdsLoaded or
 * NativeAdDestroyed on the parent. The parent then takes the view to show from
 * returnViewForInflatingInAdapter. Everything runs through a Handler created with the model, so
 * the model needs a Looper thread.
 */
package com.prirorel.helper.native_ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class NativeAdsModel {

    private static final String LOG_TAG = "NA_MODEL_LOG_TAG";

    public enum NativeAdType {
        INSTALL_AD, CONTENT_AD
    }

    //interval za ponovni pokusaj ucitavanja native ad-a
    private static long refreshRate = 15000;

    /**
     * Null means no ad is showing; it turns non-null only when a view has finished
     * populateNative...AdView.
     */
    private NativeAdType loadedNativeAdType = null;

    private AdMobNativeInstallAdView adMobNativeInstallAdView;
    private AdMobNativeContentAdView adMobNativeContentAdView;

    private Activity activity;

    //varijable za komunikaciju sa roditeljem
    private NativeAdsModelInterface nativeAdsModelInterface;
    public void setNativeAdsModelInterface(NativeAdsModelInterface nativeAdsModelInterface)
    {
        this.nativeAdsModelInterface = nativeAdsModelInterface;
    }

    //varijable neophodne za logovanje rada
    private boolean logEnabled = false;

    public NativeAdsModel(Activity _activity, boolean _logEnabled)
    {
        activity = _activity;
        logEnabled = _logEnabled;
    }

    //na osnovu tipa ucitanog native ad-a vraca se odgovarajuci view koji poturosc inflacije u adapter-u
    public View returnViewForInflatingInAdapter()
    {
        // Returns null while no ad is loaded, so callers must check isNativeAdLoaded or handle
        // null.
        RelativeLayout toReturn = null;
        if(getLoadedNativeAdType() == NativeAdType.INSTALL_AD)
        {
            LogToConsole("----************---------------------> vraca da je ucitan install ad");
            toReturn = adMobNativeInstallAdView;
        }
        else if(getLoadedNativeAdType() == NativeAdType.CONTENT_AD)
        {
            LogToConsole("----************---------------------> vraca da je ucitan content ad");
            toReturn = adMobNativeContentAdView;
        }
        return toReturn;
    }

    public NativeAdType getLoadedNativeAdType() {
        return loadedNativeAdType;
    }


    //setuj informaciju da li je ucitan neki od native ad-ova kako bi se view ubacio u odgovarajuci adapter u listi!
    public void setLoadedNativeAdType(NativeAdType loadedNativeAdType) {
        this.loadedNativeAdType = loadedNativeAdType;
        if(nativeAdsModelInterface != null)
        {
            if(this.loadedNativeAdType != null) {
                nativeAdsModelInterface.NativeAdsLoaded();
            }
            else {
                nativeAdsModelInterface.NativeAdDestroyed();
            }
        }
    }

    public AdMobNativeInstallAdView getAdMobNativeInstallAdView() {
        return adMobNativeInstallAdView;
    }

    public void setAdMobNativeInstallAdView(AdMobNativeInstallAdView adMobNativeInstallAdView) {
        this.adMobNativeInstallAdView = adMobNativeInstallAdView;
    }

    public AdMobNativeContentAdView getAdMobNativeContentAdView() {
        return adMobNativeContentAdView;
    }

    public void setAdMobNativeContentAdView(AdMobNativeContentAdView adMobNativeContentAdView) {
        this.adMobNativeContentAdView = adMobNativeContentAdView;
    }

    public boolean isNativeAdLoaded()
    {
        return getLoadedNativeAdType() != null;
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the model, where
     * refreshRunnable later runs.
     */
    private Handler refreshHandler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Retries only while nothing is loaded, e.g. a failed load at 0 s retries at 15 s and
            // again at 30 s. After a success, the pending run does nothing and no new one is
            // posted.
            if(!isNativeAdLoaded())
            {
                LoadNativeAd();
            }
        }
    };

    /**
     * Both views are replaced on every load; only the one matching the ad type the SDK delivers
     * gets populated, and the other stays empty.
     */
    private void LoadAdMobNative()
    {
        adMobNativeInstallAdView = new AdMobNativeInstallAdView(activity);
        adMobNativeInstallAdView.setAdMobNativeInstallInterface(new AdMobNativeInstallAdView.AdMobNativeInstallInterface() {
            @Override
            public void NativeAdLoaded() {
                setLoadedNativeAdType(NativeAdType.INSTALL_AD);
            }
        });

        adMobNativeContentAdView = new AdMobNativeContentAdView(activity);
        adMobNativeContentAdView.setAdMobNativeContentInterface(new AdMobNativeContentAdView.AdMobNativeContentInterface() {
            @Override
            public void NativeAdLoaded() {
                setLoadedNativeAdType(NativeAdType.CONTENT_AD);
            }
        });


        // Each load's callbacks act only while its own views are current; one that arrives after
        // destroyNativeAd or another load is dropped.
        final AdMobNativeInstallAdView installAdView = adMobNativeInstallAdView;
        final AdMobNativeContentAdView contentAdView = adMobNativeContentAdView;

        String adMobNativeAd_ID = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";

        AdLoader.Builder builder = new AdLoader.Builder(activity, adMobNativeAd_ID);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                if(adMobNativeInstallAdView != installAdView)
                {
                    return;
                }

                //ovde ce da se postavi samo ako je sve uspesno ubaceno u layout
                setLoadedNativeAdType(null);

                LogToConsole("----************---------------------> ucitan install ad iz callback-a");
                if(adMobNativeInstallAdView != null)
                {
                    adMobNativeInstallAdView.setNativeAdObject(ad);
                    adMobNativeInstallAdView.populateNativeInstallAdView();
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if(adMobNativeContentAdView != contentAdView)
                {
                    return;
                }

                //ovde ce da se postavi samo ako je sve uspesno ubaceno u layout
                setLoadedNativeAdType(null);

                // Show the content ad.
                LogToConsole("----************---------------------> ucitan content ad iz callback-a");
                if(adMobNativeContentAdView != null)
                {
                    adMobNativeContentAdView.setNativeAdObject(ad);
                    adMobNativeContentAdView.populateNativeContentAdView();
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogToConsole("AdLoader onAdFailedToLoad");
                // Only the install view is compared, because both views are always created and
                // nulled together, so it identifies the load as well as the pair does.
                if(adMobNativeInstallAdView != installAdView)
                {
                    return;
                }
                setLoadedNativeAdType(null);
            }

            @Override
            public void onAdClosed() {
                LogToConsole("AdLoader onAdClosed");
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                LogToConsole("AdLoader onAdLeftApplication");
                super.onAdLeftApplication();
                // Starts a fresh load with new views after the user leaves the app through the ad,
                // and resets the retry timer.
                LoadNativeAd();
            }

            @Override
            public void onAdOpened() {
                LogToConsole("AdLoader onAdOpened");
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                LogToConsole("AdLoader onAdLoaded");
                super.onAdLoaded();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Order matters: destroyNativeAd nulls the views and cancels the pending retry before new
     * views and a new retry are set up. This leaves at most one pending retry, and callbacks from
     * the earlier load are ignored.
     */
    public void LoadNativeAd()
    {
        //uklanja svaki native ad koji je bio ucitan
        destroyNativeAd();

        LoadAdMobNative();

        LogToConsole("LoadNative ad called");
        //ponovni poziv metoda za refrisovanje
        refreshHandler.postDelayed(refreshRunnable, refreshRate);
    }


    /**
     * Also used by onDestroy; it leaves no pending retry and no ad objects held.
     */
    private void destroyNativeAd()
    {
        setLoadedNativeAdType(null);
        //uklanja se postojeci refresh handler
        refreshHandler.removeCallbacks(refreshRunnable);

        destroyAdmobNativeInstallAd();
        destroyAdmobNativeContentAd();
    }

    private void destroyAdmobNativeInstallAd()
    {
        if(getAdMobNativeInstallAdView() != null)
        {
            getAdMobNativeInstallAdView().destroy();
        }
        // The field is nulled even when it was already null, which is what makes callbacks from an
        // earlier load see a mismatch and return.
        setAdMobNativeInstallAdView(null);
    }

    private void destroyAdmobNativeContentAd()
    {
        if(getAdMobNativeContentAdView() != null)
        {
            getAdMobNativeContentAdView().destroy();
        }
        setAdMobNativeContentAdView(null);
    }

    /**
     * Call when the host activity is destroyed so the retry cannot fire afterwards.
     */
    public void onDestroy()
    {
        destroyNativeAd();
    }

    /**
     * NativeAdsLoaded fires when a view is ready to show; NativeAdDestroyed fires whenever the
     * loaded type is reset to null.
     */
    public interface NativeAdsModelInterface
    {
        void NativeAdsLoaded();
        void NativeAdDestroyed();
    }

    private void LogToConsole(String message)
    {
        // Messages go to the log only when logging was enabled in the constructor.
        if(logEnabled)
        {
            Log.i(LOG_TAG, message);
        }
    }
}
