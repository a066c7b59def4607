package com.bridevex.ringtones.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bridevex.ringtones.AppState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The interstitial of the ad provider types 1 and 2 (config custom_ads): the primary network takes
 * the download interstitial unit, the secondary one the start unit. It is shown once it fills.
 */
public final class InterstitialLoader {

    private InterstitialLoader() {
    }

    public static void showPrimaryNetwork(Activity activity) {
        show(activity, AppState.get().config.ads.interstitialId);
    }

    public static void showSecondaryNetwork(Activity activity) {
        show(activity, AppState.get().config.ads.startInterstitialId);
    }

    private static void show(Activity activity, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return;
        }
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                interstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("InterstitialLoader", loadAdError.getMessage());
            }
        });
    }
}
