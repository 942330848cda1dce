/*
 * Maps a FilterType code to one ImgProc operation and returns its bitmap; BLACK_WHITE_FILTER is
 * served by enhanceSharpen. Codes outside the four cases throw a RuntimeException, which
 * DocFilterTransformation catches to fall back to the unfiltered image.
 */
package com.ixlazo.opencvlib.effect;

import android.graphics.Bitmap;

import com.ixlazo.opencvlib.ImgProc;

public class FilterBitmapFactroy {

    public static Bitmap filter(Bitmap source, int filter) {
        Bitmap dest;
        switch (filter) {
            case FilterType.BLACK_WHITE_FILTER:
                dest = ImgProc.enhanceSharpen(source);
                break;
            case FilterType.COLOR_ENHANCE_FILTER:
                dest = ImgProc.colorEnhancement(source);
                break;
            case FilterType.GARY_FILTER:
                dest = ImgProc.grayImg(source);
                break;
            case FilterType.MAGIC_FILTER:
                dest = ImgProc.magicColor(source);
                break;
            default:
                throw new RuntimeException("This filter not supported");
        }
        return dest;
    }

}
