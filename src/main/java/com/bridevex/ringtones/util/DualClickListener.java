package com.bridevex.ringtones.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a single tap from a double tap: a second tap within the double-tap time is a double tap,
 * otherwise the single tap is reported once that time has passed.
 */
public abstract class DualClickListener implements View.OnClickListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSingleClick;

    @Override
    public void onClick(View v) {
        if (pendingSingleClick != null) {
            handler.removeCallbacks(pendingSingleClick);
            pendingSingleClick = null;
            onDoubleClick(v);
            return;
        }
        pendingSingleClick = () -> {
            pendingSingleClick = null;
            onSingleClick(v);
        };
        handler.postDelayed(pendingSingleClick, ViewConfiguration.getDoubleTapTimeout());
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
