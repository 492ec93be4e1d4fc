/*
 * Pairs a decoded bitmap with the Palette taken from it. The palette is null when the transcoder
 * skips generating it.
 */
package com.syvefen.glide;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

public class PaletteBitmap {
    public final Bitmap bitmap;
    public final Palette palette;

    public PaletteBitmap(Bitmap bitmap, Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
    }
}
