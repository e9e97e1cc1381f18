/*
 * Wraps an AdMob native app-install ad in a RelativeLayout that inflates its own layout and holds
 * the headline, body, call-to-action and icon views. populateNativeInstallAdView needs an ad set
 * through setNativeAdObject. It registers the views with the SDK wrapper, shortens the texts,
 * shows the ad icon, binds the ad and then calls the optional listener. destroy frees the ad and
 * clears the reference.
 */
package com.prirorel.helper.native_ads;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirorel.main.R;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

/**
 * Cover view za prikazivanje install ad-a od strane AdMob-a
 */
public class AdMobNativeInstallAdView extends RelativeLayout {

    Context context;

    ImageView adIcon;

    /**
     * Headline and body are shortened by FormatNativeAdTitle and FormatNativeAdBody before
     * display, so their text can differ from the ad's own text.
     */
    TextView adTitle;
    TextView adBody;

    Button callToActionBtn;

    /**
     * The child views are found inside this wrapper and registered on it; the ad is bound to this
     * wrapper, not to this RelativeLayout.
     */
    private NativeAppInstallAdView nativeAppInstallAdView;
    /**
     * Set by setNativeAdObject; populateNativeInstallAdView reads it without a null check, and
     * destroy returns it to null.
     */
    private NativeAppInstallAd nativeInstallAd;

    //interface za prosledjivanje dogadjaja ka roditelju
    AdMobNativeInstallInterface adMobNativeInstallInterface;
    public void setAdMobNativeInstallInterface(AdMobNativeInstallInterface adMobNativeInstallInterface)
    {
        this.adMobNativeInstallInterface = adMobNativeInstallInterface;
    }

    public NativeAppInstallAd getNativeAdObject() {
        return nativeInstallAd;
    }

    public void setNativeAdObject(NativeAppInstallAd nativeAdObject) {
        this.nativeInstallAd = nativeAdObject;
    }

    public AdMobNativeInstallAdView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdMobNativeInstallAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public AdMobNativeInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout to this view, so the returned view
        // is this view itself.
        View view = View.inflate(context, R.layout.native_install_ad_layout, this);
        nativeAppInstallAdView = (NativeAppInstallAdView)view.findViewById(R.id.main_view_wrapper);
        adTitle = (TextView)nativeAppInstallAdView.findViewById(R.id.ad_headline);
        // Selection is what keeps a marquee TextView scrolling, so each text view is selected once
        // here.
        adTitle.setSelected(true); //za marquee
        adBody = (TextView)nativeAppInstallAdView.findViewById(R.id.ad_body);
        adBody.setSelected(true); //za marquee
        callToActionBtn = (Button)nativeAppInstallAdView.findViewById(R.id.ad_call_to_action);
        callToActionBtn.setSelected(true); //za marquee
        adIcon = (ImageView)nativeAppInstallAdView.findViewById(R.id.ad_icon);
    }

    /**
     * After the first call the ad is null, so further calls do nothing.
     */
    public void destroy() {
        if (getNativeAdObject() != null) {
            getNativeAdObject().destroy();
            setNativeAdObject(null);
        }
    }

    /**
     * Call only after setNativeAdObject. The views are registered before setNativeAd binds them,
     * and the listener fires last, so it always sees a bound view.
     */
    public void populateNativeInstallAdView()
    {
        VideoController vc = getNativeAdObject().getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        nativeAppInstallAdView.setHeadlineView(adTitle);
        nativeAppInstallAdView.setBodyView(adBody);
        nativeAppInstallAdView.setCallToActionView(callToActionBtn);
        // Install ads register adIcon as the icon view, where the content ad view registers it as
        // the image view.
        nativeAppInstallAdView.setIconView(adIcon);
        String titleForNativeAd = getNativeAdObject().getHeadline().toString();
        String bodyForNativeAd = getNativeAdObject().getBody().toString();
        adTitle.setText(FormatNativeAdTitle(titleForNativeAd));
        adBody.setText(FormatNativeAdBody(bodyForNativeAd));
        callToActionBtn.setText(getNativeAdObject().getCallToAction());

        // Display the ad icon.
        NativeAd.Image iconImage = getNativeAdObject().getIcon();
        adIcon.setImageDrawable(iconImage.getDrawable());

        if (vc.hasVideoContent()) {
        }

        nativeAppInstallAdView.setNativeAd(getNativeAdObject());

        if(adMobNativeInstallInterface != null)
        {
            adMobNativeInstallInterface.NativeAdLoaded();
        }

    }

    /**
     * Text over 25 characters keeps its first 25 plus "...": a 40-character headline becomes 28
     * characters.
     */
    private String FormatNativeAdTitle(String nativeadTitle)
    {
        final int LENGTH_FOR_TITLE = 25;
        String formatedText = nativeadTitle;
        if(formatedText.length() > LENGTH_FOR_TITLE)
        {
            formatedText = formatedText.substring(0,LENGTH_FOR_TITLE) + "...";
        }

        return formatedText;
    }

    /**
     * Shortens the body to 90 characters plus "..." when longer, then indents its first line past
     * the ad label.
     */
    private SpannableString FormatNativeAdBody(String nativeAdBody)
    {
        final int LENGTH_FOR_BODY = 90;

        String formatedText = nativeAdBody;
        LeadingMarginSpan span;
        SpannableString formatedSpannable;

        if(formatedText.length() > LENGTH_FOR_BODY)
        {
            formatedText = formatedText.substring(0,LENGTH_FOR_BODY) + "...";
        }

        formatedSpannable = new SpannableString(formatedText);

        //uvlacenje teksta da se ne preklapa sa oznakom native ad-a
        int nativeAdLabelWidthPx = ReturnPixelValueFromDimensDP(R.dimen.native_ad_label_width);
        int nativeAdLabelLeftMarginPx = 0;
        int nativeAdLabelRightMarginPx = ReturnPixelValueFromDimensDP(R.dimen.native_ad_label_right_margin);

        // For a 40 px label and an 8 px right margin, the indent is 40 + 0 + 8 = 48 px, and 53 px
        // after the extra 5 below.
        int spannableTextLeftMarginPx = nativeAdLabelWidthPx + nativeAdLabelLeftMarginPx + nativeAdLabelRightMarginPx;

        // Only the first line takes the indent, because the second argument is 0; the 5 is
        // unscaled pixels.
        span = new LeadingMarginSpan.Standard(spannableTextLeftMarginPx + 5, 0);
        formatedSpannable.setSpan(span, 0, formatedSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return formatedSpannable;
    }

    private int ReturnPixelValueFromDimensDP(int valueRID)
    {
        // Resolves the dimension resource to whole pixels for the screen density.
        int px = context.getResources().getDimensionPixelSize(valueRID);
        return px;
    }

    public interface AdMobNativeInstallInterface
    {
        void NativeAdLoaded();
    }
}
