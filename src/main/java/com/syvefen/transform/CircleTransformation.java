/*
 * Glide transformation that clips a bitmap to a circle by painting it through a bitmap shader. It
 * reuses a pooled bitmap of the source size when one is available and otherwise allocates a new
 * one.
 */
package com.syvefen.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleTransformation extends BitmapTransformation {

    public CircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // The centre and the radius both use half the width, so a 100x100 source gives a circle of
        // radius 50 centred at (50,50) that touches all four edges.
        int radius = width / 2;

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // CLAMP repeats edge pixels beyond the source. No matrix is set, so source pixels map one
        // to one onto the canvas.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        canvas.drawCircle(radius, radius, width / 2, paint);
        return bitmap;
    }

    @Override
    public String getId() {
        return "rounded()";
    }
}
