// Stand-in for the Audience Network ad service: the error every load of this stand-in ends in.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
