/*
 * Glide transformation that darkens an image and then blurs it with the RenderScript built-in
 * blur. It produces a new ARGB_8888 bitmap at the source size and ignores the requested output
 * size. The cache id is a fixed string, so every result of this transformation shares one cache
 * key part.
 */
package com.syvefen.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

    private Context context;

    public BlurTransformation(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                       int outHeight) {

        Bitmap bmp = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The filter multiplies each RGB channel by 0xb3 and adds nothing, so a white channel
        // value of 255 becomes 179, about 70 percent.
        paint.setColorFilter(new LightingColorFilter(0xffb3b3b3, 0));
        canvas.drawBitmap(toTransform, 0, 0, paint);


        // A RenderScript context is created for each call and destroyed once the blurred pixels
        // are copied back into bmp.
        RenderScript rs = RenderScript.create(context);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, bmp);
        Allocation outputAlloc = Allocation.createTyped(rs, overlayAlloc.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));
        blur.setInput(overlayAlloc);
        // The blur radius is in pixels. The intrinsic accepts values above 0 and up to 25.
        blur.setRadius(8);
        blur.forEach(outputAlloc);
        outputAlloc.copyTo(bmp);
        rs.destroy();

        return bmp;
    }

    @Override
    public String getId() {
        return  "blurred()";
    }

}
