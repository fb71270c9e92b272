// Stand-in for Google Mobile Ads: initialising and configuring the SDK only logs; no ad is served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.d(TAG, "initialize - stand-in, no ads are served");
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        Log.d(TAG, "setRequestConfiguration - test devices " + requestConfiguration.getTestDeviceIds());
    }
}
