// Stand-in for the Google Mobile Ads SDK, which no registry here serves: on this device no ad fills.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
