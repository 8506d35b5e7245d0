package com.zenlavex.mp4player.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Interstitial listener that hides the activity's ad progress indicator when the ad fails or is
 * dismissed. Other events are ignored.
 */
public final class SubFolderActivity$9 implements InterstitialAdListener {
    final SubFolderActivity activity;

    public SubFolderActivity$9(SubFolderActivity variable) {
        this.activity = variable;
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        this.activity.adHelper.hideProgress(this.activity);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        this.activity.adHelper.hideProgress(this.activity);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }
}
