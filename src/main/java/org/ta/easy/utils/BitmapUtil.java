/*
 * Turns drawable resources into bitmaps and scales bitmaps into map marker descriptors; both
 * methods clamp each side to at least one pixel.
 */
package org.ta.easy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Drawables as map marker images.
 */
public class BitmapUtil {

    /** Draws any drawable (shape, vector or image) into a bitmap of its own size. */
    public Bitmap getBitmap(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // Colour and shape drawables can report -1 or 0 as their intrinsic size, and createBitmap
        // rejects sides below 1, so each side is clamped to 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public BitmapDescriptor bitmapSizeByScale(Bitmap bitmap, float scale) {
        // Example: a 48x30 bitmap at scale 0.5 gives 24x15; the last argument turns on filtering
        // so the scaled image is smoothed.
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true));
    }
}
