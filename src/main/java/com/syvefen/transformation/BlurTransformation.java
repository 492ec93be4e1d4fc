/*
 * A Picasso transformation that blurs a bitmap with RenderScript, darkens it with a color filter,
 * and can keep a Palette computed from the image before the blur. A single shared instance holds
 * the context and the palette flag, so with() and setGeneratePalette() change the settings for
 * every user of that instance. Palettes are stored in a weak map keyed by the returned bitmap and
 * are read back through getPalette.
 */
package com.syvefen.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.graphics.Palette;

import com.squareup.picasso.Transformation;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class BlurTransformation implements Transformation {
    private static final BlurTransformation INSTANCE = new BlurTransformation();
    /**
     * Weak keys let an entry go once its bitmap is no longer referenced elsewhere; the
     * synchronized wrapper covers puts from Picasso's worker threads and gets from other threads.
     */
    private static final Map<Bitmap, Palette> CACHE = Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette>());

    private Context mContext;
    private boolean mGeneratePalette;

    public static BlurTransformation with(Context context) {
        // The application context is stored so that the static instance does not hold on to an
        // activity.
        INSTANCE.mContext = context.getApplicationContext();
        return INSTANCE;
    }

    private BlurTransformation() {
    }

    public void setGeneratePalette(boolean generate) {
        mGeneratePalette = generate;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Palette palette = null;

        if (mGeneratePalette) {
            // The palette is computed before blurring, so its colors come from the sharp source
            // image.
            palette = Palette.generate(source);
        }

        // Below API 17, or when no context has been set, the blur is skipped and only the
        // darkening below is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext != null) {

            RenderScript rs = RenderScript.create(mContext);

            final Allocation input = Allocation.createFromBitmap(rs, source);
            final Allocation output = Allocation.createTyped(rs, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(8.0f);
            script.setInput(input);
            script.forEach(output);
            // The blurred pixels are written back into source, which is then drawn onto the new
            // bitmap.
            output.copyTo(source);
            rs.destroy();
        }

        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Each RGB channel is multiplied by 0xB3/0xFF (179/255), which darkens it to about 70
        // percent; the added color is zero.
        paint.setColorFilter(new LightingColorFilter(0xFFB3B3B3, 0x000000));
        canvas.drawBitmap(source, 0, 0, paint);

        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();

        // cache palette
        if (mGeneratePalette) {
            CACHE.put(bitmap, palette);
        }

        return bitmap;
    }

    public static Palette getPalette(Bitmap bitmap) {
        return CACHE.get(bitmap);
    }

    @Override
    public String key() {
        // The key does not vary with the palette flag, so results made with and without a palette
        // share one cache key.
        return "blurred()";
    }
}
