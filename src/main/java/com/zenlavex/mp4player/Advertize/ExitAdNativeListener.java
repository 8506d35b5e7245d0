/*
 * Fills a container with a native banner ad once the ad loads, then reports completion through an
 * AdLoadCallback. onAdLoaded inflates the banner layout, replaces whatever the container held and
 * adds the ad choices view. It then copies the ad's texts into the layout and registers the title
 * and button as click targets. onError only signals completion, so the caller's callback runs
 * whether or not an ad is shown. The constructor fixes the flags: the call-to-action text is
 * always set and the media view stays visible.
 */
package com.zenlavex.mp4player.Advertize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.Utils.AdLoadCallback;

import hd.player.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

final class ExitAdNativeListener implements NativeAdListener {
    final ExitAdDialog exitAdDialog;
    final AdLoadCallback callback;
    final boolean showCallToAction;
    final boolean checkViewType;
    final Context context;
    final FrameLayout layout;
    final NativeAd ad;
    final boolean showMedia;

    ExitAdNativeListener(ExitAdDialog exitAdDialog, AdLoadCallback adLoadCallback, Context context, FrameLayout frameLayout, NativeAd nativeAd) {
        this.exitAdDialog = exitAdDialog;
        this.callback = adLoadCallback;
        this.showCallToAction = true;
        this.checkViewType = false;
        this.context = context;
        this.layout = frameLayout;
        this.ad = nativeAd;
        this.showMedia = true;
    }

    @Override
    public final void onMediaDownloaded(final Ad ad) {
    }

    @Override
    public final void onError(final Ad ad, final AdError adError) {
        if (this.callback != null) {
            this.callback.onFinished();
        }
    }

    @Override
    public final void onAdLoaded(final Ad ad) {
        final FrameLayout frameLayout = this.layout;
        final NativeAd nativeAd = this.ad;
        // Releases any views registered for this ad earlier, before the new layout is registered
        // below.
        nativeAd.unregisterView();
        // Inflated with the container as parent for layout parameters only; it is attached by
        // addView after the old content is removed.
        final NativeAdLayout nativeAdLayout = (NativeAdLayout)LayoutInflater.from(context).inflate(R.layout.native_banner_item_timeline, frameLayout, false);
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
        frameLayout.addView(nativeAdLayout);
        frameLayout.setVisibility(View.VISIBLE);
        final LinearLayout linearLayout = (LinearLayout)nativeAdLayout.findViewById(R.id.ad_choices_container);
        final AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
        // Cleared first so repeated loads leave a single AdOptionsView, placed at index 0 of the
        // ad choices container.
        linearLayout.removeAllViews();
        linearLayout.addView(adOptionsView, 0);
        final MediaView iconView = (MediaView)nativeAdLayout.findViewById(R.id.native_ad_icon);
        final TextView titleView = (TextView)nativeAdLayout.findViewById(R.id.native_ad_title);
        final MediaView mediaView = (MediaView)nativeAdLayout.findViewById(R.id.native_ad_media);
        final TextView socialContextView = (TextView)nativeAdLayout.findViewById(R.id.native_ad_social_context);
        final TextView bodyView = (TextView)nativeAdLayout.findViewById(R.id.native_ad_body);
        final TextView sponsoredLabelView = (TextView)nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        final Button button = (Button)nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
        if (checkViewType) {
            AppController.getViewType().equalsIgnoreCase("folder_viewtype");
        }
        if (!showMedia) {
            mediaView.setVisibility(View.GONE);
        }
        titleView.setText(nativeAd.getAdvertiserName());
        bodyView.setText(nativeAd.getAdBodyText());
        socialContextView.setText(nativeAd.getAdSocialContext());
        // The button is made visible even when showCallToAction is false, in which case it keeps
        // the layout's own text.
        button.setVisibility(View.VISIBLE);
        if (showCallToAction) {
            button.setText(nativeAd.getAdCallToAction());
        }
        sponsoredLabelView.setText(nativeAd.getSponsoredTranslation());
        final List<View> list = new ArrayList<>();
        // Only the title and button are registered as clickable views; the body, social context
        // and sponsored label are not.
        list.add(titleView);
        list.add(button);
        // The media and icon views are handed to the SDK here to display the ad's image and icon.
        nativeAd.registerViewForInteraction(nativeAdLayout, mediaView, iconView, list);
        // Called last, after the layout is complete; ExitAdDialog uses it to show the container.
        if (this.callback != null) {
            this.callback.onFinished();
        }
    }

    @Override
    public final void onAdClicked(final Ad ad) {
    }

    @Override
    public final void onLoggingImpression(final Ad ad) {
    }
}
