// Stand-in for Google Mobile Ads: a banner view that requests nothing and stays empty, so it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd - no ad is shown for " + adUnitId);
    }

    public void destroy() {
        removeAllViews();
    }
}
