/*
 * Plain stand-in for com.google.android.gms.ads.AdSize (an ad service).
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
