/*
 * Glide resource wrapper for a PaletteBitmap, sized by the byte count of its bitmap.
 */
package com.syvefen.glide;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

public class PaletteBitmapResource implements Resource {
    private PaletteBitmap resource;
    private BitmapPool bitmapPool;

    public PaletteBitmapResource(PaletteBitmap resource, BitmapPool bitmapPool) {
        this.resource = resource;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public PaletteBitmap get() {
        return resource;
    }

    @Override
    public int getSize() {
        return Util.getBitmapByteSize(resource.bitmap);
    }

    @Override
    public void recycle() {
        // On release the bitmap goes back to the shared pool for reuse. If the pool refuses it,
        // the bitmap is recycled directly.
        if (!bitmapPool.put(resource.bitmap)) {
            resource.bitmap.recycle();
        }
    }
}
