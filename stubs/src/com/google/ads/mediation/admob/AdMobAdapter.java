// Stand-in for Google Mobile Ads' AdMob mediation adapter: only names the adapter whose extras an
// AdRequest carries; no ad is served.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
