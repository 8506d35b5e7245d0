/*
 * Logs the outcome of each icon request queued by AdsDownloader: the one-argument a logs the
 * request's b field as completed, and the two-argument a logs it with the error text.
 */
package com.zenlavex.mp4player.Advertize.CustomAds;

import android.util.Log;

import com.c.a.c;
import com.c.a.e;

final class AdsDownloadListener implements e {
    final AdsDownloader downloader;

    AdsDownloadListener(AdsDownloader adsDownloader) {
        this.downloader = adsDownloader;
    }

    @Override
    public final void a(c c) {
        Log.e("TAG", "onDownloadComplete: " + c.b);
    }

    @Override
    public final void a(c c, String str) {
        Log.e("TAG", "onDownloadComplete: Fail " + c.b + " Error :- " + str);
    }
}
