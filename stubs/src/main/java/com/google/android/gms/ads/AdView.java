/*
 * Plain stand-in for Google Mobile Ads' banner (com.google.android.gms.ads, an ad service): a
 * request is filled at once with a blank ad, a plain bar that shows where the banner is.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        setTag(adUnitId);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(255, 235, 59));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    /** Releases the ad: the bar is blank again. */
    public void destroy() {
        setText(null);
        setBackground(null);
    }
}
