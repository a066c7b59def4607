// Stand-in for the old consent SDK (com.google.ads.consent), which no registry here serves.
package com.google.ads.consent;

public abstract class ConsentInfoUpdateListener {
    public abstract void onConsentInfoUpdated(ConsentStatus consentStatus);

    public abstract void onFailedToUpdateConsentInfo(String reason);
}
