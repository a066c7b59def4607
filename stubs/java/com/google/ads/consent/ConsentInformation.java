// Stand-in for the old consent SDK (com.google.ads.consent), which no registry here serves.
// As for a user outside the area where consent is asked: consent does not apply, and an update
// answers PERSONALIZED on the main thread.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.PERSONALIZED));
    }
}
