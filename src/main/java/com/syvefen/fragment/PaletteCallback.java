package com.syvefen.fragment;

/**
 * Forwards the palette, once generated, to the fragment. applyPalette ignores it if the fragment
 * has detached.
 */
class PaletteCallback implements android.support.v7.d.h {

    final ImageTarget target;

    PaletteCallback(ImageTarget target) {
        this.target = target;
    }

    @Override
    public void a(android.support.v7.d.d palette) {
        target.fragment.applyPalette(palette);
    }
}
