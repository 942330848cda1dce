/*
 * Glide bitmap transformation that runs a FilterType filter over a loaded image and can draw a
 * border stroke around it. transform tries the filter and, if it throws, keeps the input; a border
 * then goes on a fresh ARGB_8888 copy. equals, hashCode and updateDiskCacheKey all cover the
 * filter code, border width and border color, so Glide caches each combination separately.
 */
package com.ixlazo.opencvlib.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class DocFilterTransformation extends BitmapTransformation {
    private int mFilter;
    private int mBorderColor;
    private float mBorderWidth;

    private static final String ID = "com.ixlazo.opencvlib.effect.DocFilterTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    public DocFilterTransformation(int filter, float borderWidth, int borderColor) {
        this.mFilter = filter;
        this.mBorderColor = borderColor;
        this.mBorderWidth = borderWidth;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = toTransform;
        // Only the filter's own output may be recycled later; the input bitmap is never recycled
        // here.
        boolean recycle = false;
        try {
            // Unsupported codes throw, and the exception is swallowed so the image still shows
            // unfiltered.
            result = FilterBitmapFactroy.filter(toTransform, mFilter);
            recycle = true;
        } catch (Exception e) {
        }

        // No border is drawn for a transparent color or a zero width.
        if (mBorderColor == Color.TRANSPARENT || mBorderWidth == 0) {
            return result;
        }
        return addBorderToBitmap(result, mBorderWidth, mBorderColor, recycle);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DocFilterTransformation) {
            DocFilterTransformation that = (DocFilterTransformation) o;
            return that.mFilter == mFilter && that.mBorderWidth == mBorderWidth &&
                    that.mBorderColor == mBorderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The three fields are summed, so different sets can share a hash; equals still separates
        // them.
        return Util.hashCode(ID.hashCode(),
                Util.hashCode(mFilter + mBorderWidth + mBorderColor));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);

        // Twelve bytes: a 4-byte int filter, a 4-byte float width and a 4-byte int color.
        byte[] data = ByteBuffer.allocate(12).putInt(mFilter)
                .putFloat(mBorderWidth).putInt(mBorderColor).array();
        messageDigest.update(data);
    }

    private Bitmap addBorderToBitmap(Bitmap srcBitmap, float strokeWidth,
                                     int strokeColor, boolean recylle) {
        Bitmap dest = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(srcBitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // The stroke is centered on the rectangle edge, so about half its width falls inside the
        // bitmap.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        if (recylle) {
            srcBitmap.recycle();
        }
        return dest;
    }
}
