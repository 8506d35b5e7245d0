// Stand-in for the Audience Network ad service (not served, and ad services are not rebuilt):
// only the members this app calls. It never fills an ad.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    boolean isAdLoaded();

    boolean isAdInvalidated();
}
