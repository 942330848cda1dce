/*
 * Runs a numbered image filter over the bitmap Glide has loaded, saves the filtered result as a
 * JPEG derived from the source path, and can draw a colored border on top. transform calls
 * FilterBitmapFactroy.filter and then saveFilterBitmap, and silently swallows any exception from
 * either so the load still produces a bitmap. equals, hashCode and updateDiskCacheKey use filter,
 * border width and border color but not the source path, so instances differing only in source
 * count as the same transformation to Glide.
 */
package com.galromex.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;
import com.ixlazo.opencvlib.utils.BitmapUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class DocFilterTransformation extends BitmapTransformation {
    private static final String ID =  DocFilterTransformation.class.getName();
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private int mFilter = 1;
    private int mBorderColor = 0;
    private float mBorderWidth = 0;
    private String mSource = "";

    public DocFilterTransformation(int mFilter, float mBorderWidth, int mBorderColor, String source) {
        this.mFilter = mFilter;
        this.mBorderColor = mBorderColor;
        this.mBorderWidth = mBorderWidth;
        this.mSource = source;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Becomes true only when filtering and saving both succeed, and only then is the
        // intermediate bitmap recycled after the border copy, so the input Glide passed in is left
        // alone on failure.
        boolean isFilterWork = false;
        try {
            toTransform = FilterBitmapFactroy.filter(toTransform, mFilter);
            saveFilterBitmap(toTransform);
            isFilterWork = true;
        } catch (Exception e) {
        }

        // A border needs both a nonzero color and a nonzero width, so color 0 alone switches it
        // off.
        if (mBorderColor != 0 && mBorderWidth != 0) {
            return addBorderToBitmap(toTransform, mBorderWidth, mBorderColor, isFilterWork);
        }
        return toTransform;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DocFilterTransformation) {
            DocFilterTransformation other = (DocFilterTransformation) o;
            return mFilter == other.mFilter && mBorderWidth == other.mBorderWidth && mBorderColor == other.mBorderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Summing the fields lets different settings share a hash, e.g. filter 2 with width 1 and
        // filter 1 with width 2 both give 3.0; equals still tells them apart.
        float value = mFilter + mBorderWidth + mBorderColor;
        return Util.hashCode(ID.hashCode(), Util.hashCode(value));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);

        // Twelve bytes: four for the int filter, four for the float width, four for the int color,
        // in that order; changing this layout changes every disk cache key.
        byte[] radiusData = ByteBuffer.allocate(12).putInt(mFilter).putFloat(mBorderWidth).putInt(mBorderColor).array();
        messageDigest.update(radiusData);
    }

    private Bitmap addBorderToBitmap(Bitmap original, float borderWidth, int borderColor, boolean isFilterWork) {
        // Size of the new bitmap
        int width = original.getWidth();
        // The output keeps the original size and the stroke is centered on the bitmap edge, so
        // about half the border width is clipped, e.g. width 8 shows roughly 4 pixels.
        int height = original.getHeight();

        // Create a new bitmap of the same size
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create a Canvas to draw on the output bitmap
        Canvas canvas = new Canvas(output);

        // Draw the original bitmap onto the canvas
        canvas.drawBitmap(original, 0, 0, null);

        // Draw the rectangle border around the bitmap
        Paint borderPaint = new Paint();
        borderPaint.setColor(borderColor); // Set the border color
        borderPaint.setStyle(Paint.Style.STROKE); // Set the paint style to stroke (outline)
        borderPaint.setStrokeWidth(borderWidth); // Set the stroke width
        borderPaint.setAntiAlias(true);

        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), borderPaint);

        // The filtered bitmap is owned here once drawn onto output.
        if (isFilterWork) {
            // The filtered bitmap is no longer needed once copied
            original.recycle();
        }

        return output;
    }

    private void saveFilterBitmap(Bitmap curFilterBitmap) {
        // The path is cut before the first ".jpg" match and the filter number appended, e.g.
        // "/a/photo.jpg" with filter 2 gives "/a/photo_2.jpg"; a path without ".jpg" keeps its
        // whole text, e.g. "/a/img.png" gives "/a/img.png_2.jpg".
        String temp = mSource.split(".jpg")[0]+ "_" + mFilter;
        BitmapUtil.saveBitmap(temp+ ".jpg", curFilterBitmap, 80);
    }

}
