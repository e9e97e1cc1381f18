/*
 * Tests NativeAdsModel and its two ad views under Robolectric. The AdLoader in this document
 * answers each load on the main looper, with install and content ads in turn, so idling the looper
 * delivers an ad. A second load then gets the other kind. The listener set by newModel records
 * every callback in heard, in order. Those entries show when a load finished and when the previous
 * ad was destroyed.
 */
package com.prirorel.helper.native_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.prirorel.main.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsModelTest {

    /**
     * setup() takes the activity through create, start and resume, so views inflated from it
     * behave as on screen.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared by every model built in a test; tests clear it before the step they check.
     */
    private final List<String> heard = new ArrayList<>();

    private NativeAdsModel newModel() {
        NativeAdsModel model = new NativeAdsModel(activity, true);
        model.setNativeAdsModelInterface(new NativeAdsModel.NativeAdsModelInterface() {
            @Override
            public void NativeAdsLoaded() {
                heard.add("loaded");
            }

            @Override
            public void NativeAdDestroyed() {
                heard.add("destroyed");
            }
        });
        return model;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void loadNativeAdFillsTheViewOfItsKindAndTheNextLoadTheOther() {
        NativeAdsModel model = newModel();
        model.LoadNativeAd();
        // The loader posts its answer, so nothing is loaded until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("loaded", heard.get(heard.size() - 1));
        NativeAdsModel.NativeAdType first = model.getLoadedNativeAdType();
        View view = model.returnViewForInflatingInAdapter();
        // Either kind may come first, because AdLoader's counter is static and earlier loads may
        // have moved it.
        boolean install = first == NativeAdsModel.NativeAdType.INSTALL_AD;
        assertSame(install ? model.getAdMobNativeInstallAdView() : model.getAdMobNativeContentAdView(), view);
        String kind = install ? "install" : "content";
        assertEquals("Test " + kind + " ad", text(view, R.id.ad_headline));
        assertEquals("Test " + kind + " ad body", text(view, R.id.ad_body));
        // These texts are the ones AdLoader puts in its test ads.
        assertEquals(install ? "Install" : "Open", text(view, R.id.ad_call_to_action));
        assertNotNull(((ImageView) view.findViewById(R.id.ad_icon)).getDrawable());

        heard.clear();
        model.LoadNativeAd();
        // The old ad is destroyed at the start of the next load, before its answer comes, so
        // "destroyed" is the first entry heard.
        assertEquals("destroyed", heard.get(0));
        assertNull(install ? ((AdMobNativeInstallAdView) view).getNativeAdObject()
                : ((AdMobNativeContentAdView) view).getNativeAdObject());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded", heard.get(heard.size() - 1));
        // The loader alternates kinds, so the second load must yield the other type and view.
        assertNotSame(first, model.getLoadedNativeAdType());
        assertSame(install ? model.getAdMobNativeContentAdView() : model.getAdMobNativeInstallAdView(),
                model.returnViewForInflatingInAdapter());
    }

    @Test
    public void onDestroyDestroysTheAdAndStopsTheRefresh() {
        NativeAdsModel model = newModel();
        model.LoadNativeAd();
        shadowOf(Looper.getMainLooper()).idle();

        heard.clear();
        model.onDestroy();
        // Exactly one callback: destroying the current ad.
        assertEquals(List.of("destroyed"), heard);
        assertNull(model.returnViewForInflatingInAdapter());
        // Twenty seconds of looper time pass with no new "loaded", so no refresh is left scheduled
        // after onDestroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(List.of("destroyed"), heard);
        assertNull(model.getLoadedNativeAdType());
    }

    /**
     * 100 digits; prefixes of it give texts one character over or exactly at the limits.
     */
    private static final String LONG = "0123456789".repeat(10);

    /** Headlines over 25 and bodies over 90 are cut, with "..."; the body's first line is indented. */
    @Test
    public void viewsCutTextsIndentTheBodyAndTellOnlyOnceTheAdIsSet() {
        AdMobNativeInstallAdView installView = new AdMobNativeInstallAdView(activity);
        // The headline is 26 characters and the body 91, each one over its limit, so both must be
        // cut.
        NativeAppInstallAd installAd = new NativeAppInstallAd(LONG.substring(0, 26), LONG.substring(0, 91), "Get",
                new NativeAd.Image(new ColorDrawable(Color.RED)));
        NativeAdView installWrapper = installView.findViewById(R.id.main_view_wrapper);
        // The callback checks that the wrapper already holds this ad when it fires. A call made
        // before setNativeAd would throw inside it.
        installView.setAdMobNativeInstallInterface(() -> assertSame(installAd, installWrapper.getNativeAd()));
        installView.setNativeAdObject(installAd);
        installView.populateNativeInstallAdView();
        assertEquals(LONG.substring(0, 25) + "...", text(installView, R.id.ad_headline));
        assertEquals(LONG.substring(0, 90) + "...", text(installView, R.id.ad_body));
        Spanned body = (Spanned) ((TextView) installView.findViewById(R.id.ad_body)).getText();
        // The first LeadingMarginSpan on the body is the one that carries the indent.
        LeadingMarginSpan indent = body.getSpans(0, body.length(), LeadingMarginSpan.class)[0];
        int labelPx = activity.getResources().getDimensionPixelSize(R.dimen.native_ad_label_width)
                + activity.getResources().getDimensionPixelSize(R.dimen.native_ad_label_right_margin);
        // The first line starts after the label plus its right margin plus 5 px. For example, a 40
        // px label with a 4 px margin gives 49.
        assertEquals(labelPx + 5, indent.getLeadingMargin(true));
        // Only the first line is indented; the lines after it start at 0.
        assertEquals(0, indent.getLeadingMargin(false));

        AdMobNativeContentAdView contentView = new AdMobNativeContentAdView(activity);
        ColorDrawable image = new ColorDrawable(Color.BLUE);
        // A headline of exactly 25 and a body of exactly 90 characters stay whole. The null fourth
        // argument means the ad has no logo.
        NativeContentAd contentAd = new NativeContentAd(LONG.substring(0, 25), LONG.substring(0, 90), "Open", null,
                Collections.singletonList(new NativeAd.Image(image)));
        NativeAdView contentWrapper = contentView.findViewById(R.id.main_view_wrapper);
        contentView.setAdMobNativeContentInterface(() -> assertSame(contentAd, contentWrapper.getNativeAd()));
        contentView.setNativeAdObject(contentAd);
        contentView.populateNativeContentAdView();
        assertEquals(LONG.substring(0, 25), text(contentView, R.id.ad_headline));
        assertEquals(LONG.substring(0, 90), text(contentView, R.id.ad_body));
        assertSame("no logo: the first image", image, ((ImageView) contentView.findViewById(R.id.ad_icon)).getDrawable());

        AdMobNativeContentAdView bare = new AdMobNativeContentAdView(activity);
        // No logo and no images, so the icon must stay empty and nothing may fail.
        bare.setNativeAdObject(new NativeContentAd("h", "b", "c", null, Collections.emptyList()));
        bare.populateNativeContentAdView();
        assertNull(((ImageView) bare.findViewById(R.id.ad_icon)).getDrawable());
        bare.destroy();
        // A second destroy must not throw, although the ad object is already gone.
        bare.destroy();
        assertNull(bare.getNativeAdObject());
    }
}
