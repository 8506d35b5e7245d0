package com.zenlavex.mp4player.Activity;

import com.zenlavex.mp4player.Utils.FacebookAdsManager;

/**
 * Hides this activity's ad progress indicator, then shows the interstitial held by
 * FacebookAdsManager.
 */
public final class SubFolderActivity$8 implements Runnable {
    final SubFolderActivity activity;

    public SubFolderActivity$8(SubFolderActivity adsListItemAdapter) {
        this.activity = adsListItemAdapter;
    }

    @Override
    public void run() {
        this.activity.adHelper.hideProgress(this.activity);
        FacebookAdsManager.getInterstitialAd().show();
    }
}
