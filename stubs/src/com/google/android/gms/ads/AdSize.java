// Stand-in for Google Mobile Ads: the banner size constant; nothing is drawn at any size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
