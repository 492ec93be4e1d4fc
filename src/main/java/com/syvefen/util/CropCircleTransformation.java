/*
 * Picasso transformation that redraws a bitmap as a circular avatar of the same size: a shadow
 * ring shifted downward, the image clipped to a circle scaled inward, and a white border ring on
 * top. Stroke, shadow and padding sizes come from Utils.px and grow in steps with the bitmap
 * width. The source is recycled on every path, and the key is constant.
 */
package com.syvefen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.syvefen.R;
import com.squareup.picasso.Transformation;

public class CropCircleTransformation implements Transformation {
    private Context mContext;

    public CropCircleTransformation(Context context) {
        mContext = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        final int width = source.getWidth();
        final int height = source.getHeight();

        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // With no context, nothing is drawn: a blank bitmap of the same size is returned, and the
        // source is still recycled, as Picasso requires when a new bitmap is returned.
        if (mContext == null) {
            source.recycle();

            return result;
        }

        final int padding = Utils.px(mContext, 2);
        // Derived from width alone, so all circles are centred at (width/2, width/2); this lines
        // up with the scale pivot only for square sources.
        final int center = width / 2;

        int strokeWidth;
        if (width >= Utils.px(mContext, 72)) {
            strokeWidth = Utils.px(mContext, 3);
        } else if (width >= Utils.px(mContext, 24)) {
            strokeWidth = Utils.px(mContext, 2);
        } else {
            strokeWidth = Utils.px(mContext, 1);
        }

        // The shadow is one unit for the two thinner strokes and two units for the thickest.
        int shadowWidth = strokeWidth < Utils.px(mContext, 3)
                ? Utils.px(mContext, 1)
                : Utils.px(mContext, 2);

        final Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        paint.setColor(mContext.getResources().getColor(R.color.profile_image_shadow));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(shadowWidth);
        // The y centre is moved down by shadowWidth, so the shadow shows mainly below the bottom
        // edge.
        canvas.drawCircle(center, center + shadowWidth, (width / 2) - (padding / 2) - shadowWidth, paint);

        paint.setColor(Color.WHITE);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setStyle(Paint.Style.FILL);

        canvas.save();
        // For example, width 100, padding 4 and stroke 6 give (100 - 4 - 12) / 100 = 0.84, an
        // image circle of radius 42.
        float scale = (float) (width - padding - (strokeWidth * 2)) / width;
        canvas.scale(scale, scale, width / 2, height / 2);
        canvas.drawCircle(center, center, width / 2, paint);
        canvas.restore();

        paint.setShader(null);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // With the same numbers and a shadow of 4: 50 - 2 - 3 - 2 = 43, so the ring covers radii
        // 40 to 46 and overlaps the edge of the image.
        canvas.drawCircle(center, center, (width / 2) - (padding / 2) - (strokeWidth / 2) - (shadowWidth / 2), paint);

        source.recycle();

        return result;
    }

    @Override
    public String key() {
        // Constant, so Picasso's cache key does not vary with the context or the computed sizes.
        return "rounded()";
    }
}
