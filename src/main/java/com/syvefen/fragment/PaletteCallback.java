package com.syvefen.fragment;

import android.support.v7.graphics.Palette;

/**
 * Forwards the palette, once generated, to the fragment: the media detail header
 * (applyPalette ignores it if the fragment has detached) or the profile cover colours.
 */
class PaletteCallback implements Palette.PaletteAsyncListener {

    final ImageTarget target;
    final CoverPhotoTarget coverTarget;

    PaletteCallback(ImageTarget target) {
        this.target = target;
        this.coverTarget = null;
    }

    PaletteCallback(CoverPhotoTarget target) {
        this.target = null;
        this.coverTarget = target;
    }

    @Override
    public void onGenerated(Palette palette) {
        if (coverTarget != null) {
            coverTarget.fragment.applyCoverPalette(palette);
        } else {
            target.fragment.applyPalette(palette);
        }
    }
}
