/*
 * Turns a decoded Bitmap resource into a PaletteBitmap resource, computing a Palette from the
 * bitmap when enabled. It wraps the result so that the bitmap returns to Glide's shared pool on
 * release. The bitmap pool is taken from the Glide instance once, at construction.
 */
package com.syvefen.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class PaletteBitmapTranscoder implements ResourceTranscoder<Bitmap, PaletteBitmap> {
    private final BitmapPool bitmapPool;
    private final boolean generatePalette;

    /**
     * Defaults to generating a palette.
     */
    public PaletteBitmapTranscoder(Context context) {
        this(context, true);
    }

    public PaletteBitmapTranscoder(Context context, boolean generatePalette) {
        bitmapPool = Glide.get(context).getBitmapPool();
        this.generatePalette = generatePalette;
    }

    @Override
    public Resource<PaletteBitmap> transcode(Resource<Bitmap> bitmap) {
        // Palette generation runs synchronously during transcoding. With the flag off, the palette
        // field is left null.
        Palette palette = this.generatePalette ? Palette.from(bitmap.get()).generate() : null;
        PaletteBitmap paletteBitmap = new PaletteBitmap(bitmap.get(), palette);
        return new PaletteBitmapResource(paletteBitmap, bitmapPool);
    }

    @Override
    public String getId() {
        // The id tells whether a palette is generated, so results with and without one are cached apart.
        return "palette(" + generatePalette + ")";
    }
}
