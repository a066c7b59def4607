/*
 * Receives bitmaps from Glide and writes each one into two image views of the given BaseActivity,
 * so both show the same picture.
 */
package com.bridevex.ringtones.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** Draws a loaded artwork bitmap into the player sheet's album art and background. */
public class ArtworkTarget extends CustomTarget<Bitmap> {
    private final BaseActivity activity;

    public ArtworkTarget(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        activity.albumArt.setImageBitmap(resource);
        activity.backgroundImage.setImageBitmap(resource);
    }

    /**
     * Nothing is reset here, so the views keep the last bitmap after Glide clears this target.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
