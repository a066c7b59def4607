package com.bridevex.ringtones.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the consent question is still open. It is until the first consent answer arrives;
 * while it is, MainActivity shows its loading dialog during the consent request.
 */
public final class ConsentDialogState {

    private static SharedPreferences preferences;

    private ConsentDialogState() {
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("consent_dialog", Context.MODE_PRIVATE);
    }

    public static boolean isPending() {
        return preferences != null && preferences.getBoolean("pending", true);
    }

    public static void setPending(boolean pending) {
        if (preferences != null) {
            preferences.edit().putBoolean("pending", pending).apply();
        }
    }
}
