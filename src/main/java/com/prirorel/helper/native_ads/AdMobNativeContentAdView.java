/*
 * Wraps an AdMob native content ad in a RelativeLayout. It inflates a fixed layout and keeps
 * references to its headline, body, call-to-action and icon views. After setNativeAdObject,
 * populateNativeContentAdView registers those views with the SDK wrapper, fills them with
 * shortened text and the logo or first image, binds the ad, and then calls the optional listener.
 * destroy releases the ad object and clears the reference, so the view can be filled again only
 * after a new setNativeAdObject.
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
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * Cover view za prikazivanje content ad-a od strane AdMob-a
 */
public class AdMobNativeContentAdView extends RelativeLayout {

    Context context;

    /**
     * Shows the ad logo, or the first ad image when there is no logo.
     */
    ImageView adIcon;

    TextView adTitle;
    TextView adBody;

    Button callToActionBtn;

    /**
     * SDK wrapper found inside the inflated layout; the child views are looked up within it and
     * registered on it so the SDK can tie clicks to the ad.
     */
    private NativeContentAdView nativeContentAdView;
    /**
     * Null until setNativeAdObject is called and again after destroy; populateNativeContentAdView
     * dereferences it without a check.
     */
    private NativeContentAd nativeContentAd;

    //interface za prosledjivanje dogadjaja
    AdMobNativeContentInterface adMobNativeContentInterface;
    public void setAdMobNativeContentInterface(AdMobNativeContentInterface adMobNativeContentInterface)
    {
        this.adMobNativeContentInterface = adMobNativeContentInterface;
    }

    public NativeContentAd getNativeAdObject() {
        return nativeContentAd;
    }

    public void setNativeAdObject(NativeContentAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;
    }

    public AdMobNativeContentAdView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdMobNativeContentAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public AdMobNativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // With this as the root, the layout is attached as a child of this view, and the returned
        // view is this view itself.
        View view = View.inflate(context, R.layout.native_content_ad_layout, this);

        nativeContentAdView = (NativeContentAdView)view.findViewById(R.id.main_view_wrapper);
        adTitle = (TextView)nativeContentAdView.findViewById(R.id.ad_headline);
        // A TextView marquee only scrolls while it is selected, so all three text views are
        // selected up front.
        adTitle.setSelected(true); //za marquee
        adBody = (TextView)nativeContentAdView.findViewById(R.id.ad_body);
        adBody.setSelected(true); //za marquee
        callToActionBtn = (Button)nativeContentAdView.findViewById(R.id.ad_call_to_action);
        callToActionBtn.setSelected(true); //za marquee
        adIcon = (ImageView)nativeContentAdView.findViewById(R.id.ad_icon);
    }

    /**
     * Safe to call repeatedly: the second call finds a null ad and does nothing.
     */
    public void destroy() {
        if (getNativeAdObject() != null) {
            getNativeAdObject().destroy();
            setNativeAdObject(null);
        }
    }

    /**
     * Precondition: setNativeAdObject has supplied an ad. The listener is notified only after
     * setNativeAd, so a listener reading this view sees it fully bound.
     */
    public void populateNativeContentAdView()
    {
        VideoController vc = getNativeAdObject().getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // The views are registered before setNativeAd, so the SDK knows which views are the
        // headline, body, image and call-to-action when the ad is bound.
        nativeContentAdView.setHeadlineView(adTitle);
        nativeContentAdView.setBodyView(adBody);
        nativeContentAdView.setImageView(adIcon);
        nativeContentAdView.setCallToActionView(callToActionBtn);

        String titleForNativeAd = getNativeAdObject().getHeadline().toString();
        String bodyForNativeAd = getNativeAdObject().getBody().toString();

        adTitle.setText(FormatNativeAdTitle(titleForNativeAd));
        adBody.setText(FormatNativeAdBody(bodyForNativeAd));

        callToActionBtn.setText(getNativeAdObject().getCallToAction());

        // Display the ad logo.
        NativeAd.Image logoImage = getNativeAdObject().getLogo();

        // If there is no logo and the image list is empty, adIcon keeps whatever drawable it
        // already had.
        if (logoImage != null) {
            adIcon.setImageDrawable(logoImage.getDrawable());
        } else {
            //ova slika se javlja kada nema "ikokne" od oglasivaca
            List<NativeAd.Image> images = getNativeAdObject().getImages();
            if(images.size() > 0)
                adIcon.setImageDrawable(images.get(0).getDrawable());
        }

        if (vc.hasVideoContent()) {
        }

        nativeContentAdView.setNativeAd(getNativeAdObject());

        if(adMobNativeContentInterface != null)
        {
            adMobNativeContentInterface.NativeAdLoaded();
        }

    }

    /**
     * Cuts text longer than 25 characters to its first 25 and appends "...": a 30-character
     * headline becomes 28 characters, while a 25-character one is returned unchanged.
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
     * Same truncation at 90 characters, then indents the first line so it clears the ad label
     * drawn over the body.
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

        // The label's left margin is fixed at 0, so the indent is width plus right margin: for a
        // 40 px label and an 8 px margin the first line starts at 40 + 0 + 8 + 5 = 53 px.
        int spannableTextLeftMarginPx = nativeAdLabelWidthPx + nativeAdLabelLeftMarginPx + nativeAdLabelRightMarginPx;

        // The second argument 0 means only the first line is indented; wrapped lines start at the
        // left edge. The extra 5 is in raw pixels, not density-scaled.
        span = new LeadingMarginSpan.Standard(spannableTextLeftMarginPx + 5, 0);
        formatedSpannable.setSpan(span, 0, formatedSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return formatedSpannable;
    }

    private int ReturnPixelValueFromDimensDP(int valueRID)
    {
        // getDimensionPixelSize converts the dimension resource to whole pixels for the current
        // screen density.
        int px = context.getResources().getDimensionPixelSize(valueRID);
        return px;
    }

    /**
     * Single callback, fired at the end of populateNativeContentAdView once the ad is bound.
     */
    public interface AdMobNativeContentInterface
    {
        void NativeAdLoaded();
    }
}
