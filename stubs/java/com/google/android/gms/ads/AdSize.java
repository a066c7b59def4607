// Stand-in for the Google Mobile Ads SDK, which no registry here serves: on this device no ad fills.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
