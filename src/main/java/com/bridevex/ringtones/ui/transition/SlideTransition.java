package com.bridevex.ringtones.ui.transition;

import androidx.transition.Slide;

/** Slides views in from and out to the given edge (a Gravity value). */
public class SlideTransition extends ViewTransition {
    public SlideTransition(int slideEdge) {
        super(new Slide(slideEdge));
    }
}
