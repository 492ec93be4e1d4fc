/*
 * Glide target that shows only the bitmap of a loaded PaletteBitmap in an ImageView. The palette
 * is not used here.
 */
package com.syvefen.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public class PaletteBitmapViewTarget extends ImageViewTarget<PaletteBitmap> {

    public PaletteBitmapViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(PaletteBitmap paletteBitmap) {
        view.setImageBitmap(paletteBitmap.bitmap);
    }
}
