/*
 * Shows Facebook Audience Network ads: a per-instance progress dialog that callers show and hide
 * around an ad, one interstitial ad held in a static field shared by every caller, and native
 * banner ads inflated into a caller's container. loadInterstitialAd replaces the shared ad and
 * getInterstitialAd hands it back, so callers get whichever ad was built last. loadNativeAd starts
 * a load whose listener fills a layout, registers it for clicks and then reports through
 * AdLoadCallback. The callback also fires when loading fails, so it signals that loading ended,
 * not that an ad is on screen.
 */
package com.zenlavex.mp4player.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.zenlavex.mp4player.AppController;

import hd.player.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public final class FacebookAdsManager {

    public static boolean adShown = false;

    /**
     * Replaced on every call to loadInterstitialAd; it stays null until the first InterstitialAd
     * is constructed.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Created once per instance and not cancellable by the back button or an outside touch, so
     * only hideProgress removes it.
     */
    private ProgressDialog progressDialog;

    /**
     * Creates the progress dialog shown while an ad is displayed.
     */
    public FacebookAdsManager(Context context) {
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage("Ad Showing...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing while the activity is finishing, and the isShowing check means a second call
     * leaves an already visible dialog as it is.
     */
    public final void showProgress(Activity activity) {
        if (!activity.isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }


    /**
     * Dismisses only a dialog that is showing; while the activity is finishing, the dialog is left
     * alone.
     */
    public final void hideProgress(Activity activity) {
        if (!activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Load Interstitial Ad
     */

    public static void loadInterstitialAd(Context context, String placementId) {
        try {
            // Each call builds a new ad and drops the reference to the previous one. No listener
            // is attached, so callers learn nothing here about whether the load succeeded.
            interstitialAd = new InterstitialAd(context, placementId);
            interstitialAd.loadAd();
        } catch (Exception e) {
            // The failure is logged and swallowed; if the constructor threw, the field keeps the
            // ad from the previous call.
            e.printStackTrace();
            Log.e("FacebookAdsManager", "loadInterstitialAd: " + e.toString());


        }
    }

    /*======== Returns the loaded interstitial ad =========*/

    public static InterstitialAd getInterstitialAd() {
        // Returns the shared field as it is, which may be null or an ad whose load has not
        // completed.
        if (interstitialAd == null) {
            return null;
        }else {
            return interstitialAd;
        }
    }

    /**
     * Load Native Banners
     */

    public final void loadNativeAd(final boolean isFolder, final Context context, String placementId, final FrameLayout container, final AdLoadCallback callback) {
        try {
            // A fresh NativeAd is made for each call; the listener below captures it, together
            // with the container and the callback.
            final NativeAd nativeAd = new NativeAd(context, placementId);

            NativeAdListener adListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    /* Called when an ad fails to load */

                    if (callback != null) {
                        callback.onFinished();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Both flags are fixed here. Because isTimeline is false, the folder layout is
                    // always inflated and the call-to-action text is never set. Because showMedia
                    // is true, the media view always stays visible.
                    boolean isTimeline = false;
                    boolean showMedia = true;
                    // Releases any earlier registration of this ad before its new view is bound.
                    nativeAd.unregisterView();
                    LayoutInflater inflater = LayoutInflater.from(context);

                    // Inflated without attaching, so it is added to the container explicitly once
                    // the old children are cleared.
                    View adView = (NativeAdLayout) inflater.inflate(!isFolder && isTimeline ? R.layout.native_banner_item_timeline : R.layout.native_banner_item_folder, container, false);

                    if (container != null) {
                        container.removeAllViews();
                    }

                    container.addView(adView);
                    container.setVisibility(View.VISIBLE);

                    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    // The ad choices button goes first in its own container, after any views
                    // already there are removed.
                    AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, (NativeAdLayout) adView);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Initializing views
                    MediaView adIconView = adView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView adMedia = adView.findViewById(R.id.native_ad_media);
                    TextView adSubTitle = adView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    if (isFolder) {
                        AppController.getViewType().equalsIgnoreCase("folder_viewtype");
                    }
                    if (!showMedia) {
                        adMedia.setVisibility(View.GONE);
                    }

                    // Setting the Text
                    adTitle.setText(nativeAd.getAdvertiserName());
                    adBody.setText(nativeAd.getAdBodyText());
                    adSubTitle.setText(nativeAd.getAdSocialContext());
                    // When the ad has no call to action, the button is made invisible rather than
                    // gone, so the layout keeps its space.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    if (isTimeline) {
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    }
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Only the title and the call-to-action button respond to clicks; the media
                    // and icon views are passed separately below.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // Registering the view
                    nativeAd.registerViewForInteraction(adView, adMedia, adIconView, clickableViews);

                    // Called only after the view is registered, so the ad is fully bound when the
                    // caller is told.
                    if (callback != null) {
                        callback.onFinished();
                    }

                }

                @Override
                public void onAdClicked(Ad ad) {
                    /* Called when an ad is clicked */

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    /* Called when the impression of an ad has been logged */

                }
            };

            // The listener is attached through the load config, so it is in place before loading
            // begins.
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(adListener).build());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FacebookAdsManager", "LoadNativeAd: " + e.toString());
        }
    }
}
