// Stand-in for the Audience Network ad service: the shared part of both ad kinds. No ad is ever
// filled: a load with a listener ends in its onError (NO_FILL), posted to the main thread as a
// real, asynchronous load would end.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class AdBase implements Ad {
    void load(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(AdBase.this, AdError.NO_FILL));
        }
    }

    @Override
    public void loadAd() {
        load(null);
    }

    public void loadAd(LoadAdConfig config) {
        load(config.listener);
    }

    @Override
    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public boolean isAdInvalidated() {
        return false;
    }
}
