package com.bridevex.ringtones.util;

import java.util.Locale;

/** Formats a time in whole seconds as m:ss, or h:mm:ss from an hour up. */
public final class TimeFormat {
    private TimeFormat() {
    }

    public static String format(int seconds) {
        int s = Math.max(0, seconds);
        int hours = s / 3600;
        int minutes = (s % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, s % 60);
    }
}
