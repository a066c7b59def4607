package com.bridevex.ringtones.ui.transition;

import android.view.ViewGroup;

import androidx.transition.TransitionManager;

/** Animates the next layout change under root with the given transition. */
public final class TransitionRunner {
    private TransitionRunner() {
    }

    public static void beginDelayedTransition(ViewGroup root, ViewTransition transition) {
        TransitionManager.beginDelayedTransition(root, transition.getTransition());
    }
}
