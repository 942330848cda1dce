package com.ixlazo.opencvlib.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** A new bitmap turned by degrees (clockwise when positive). */
    public static Bitmap rotateImage(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /** Writes bitmap as a JPEG of the given quality to path; failures are only logged. */
    public static void saveBitmap(String path, Bitmap bitmap, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
