/*
 * Creates a standard banner for the given unit, adds it to the container and requests an ad. The
 * listener shows the container when an ad fills and takes the banner out again on failure.
 */
package com.bridevex.ringtones.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/** Loads the banner with the given ad unit into the container; the container shows only a filled banner. */
public class AdViewLoader {

    public AdViewLoader(Activity activity, String bannerId, ViewGroup container) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        // The listener is set before loadAd, so neither outcome is missed.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("AdViewLoader", loadAdError.getMessage());
                // Only the banner is removed; the container's visibility stays as it was.
                container.removeView(adView);
            }
        });
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
