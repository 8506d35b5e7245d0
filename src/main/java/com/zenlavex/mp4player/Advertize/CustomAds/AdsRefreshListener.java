/*
 * A pull-to-refresh on CustomAdsActivity's grid calls loadAds, which rebuilds the grid from
 * AppController's stored ad data.
 */
package com.zenlavex.mp4player.Advertize.CustomAds;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class AdsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final CustomAdsActivity activity;

    AdsRefreshListener(CustomAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        this.activity.loadAds();
    }
}
