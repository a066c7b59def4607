package com.bridevex.ringtones.ui.transition;

import android.view.View;

import androidx.transition.Transition;

/** A view transition; androidx.transition runs it. */
public class ViewTransition {
    private final Transition transition;

    public ViewTransition(Transition transition) {
        this.transition = transition;
    }

    public ViewTransition setDuration(long durationMs) {
        transition.setDuration(durationMs);
        return this;
    }

    public ViewTransition addTarget(View target) {
        transition.addTarget(target);
        return this;
    }

    public Transition getTransition() {
        return transition;
    }
}
