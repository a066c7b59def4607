// Stand-in for the old consent SDK (com.google.ads.consent), which no registry here serves.
// With no consent server to ask, the user's location is unknown, so consent may apply, and an
// update answers UNKNOWN (no consent given yet) on the main thread: the app then shows its form.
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
        return true;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }
}
