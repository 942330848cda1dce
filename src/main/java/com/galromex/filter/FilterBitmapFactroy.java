/*
 * Maps filter numbers 1 to 4 to one ImgProc operation each and returns its result; any other
 * number throws a RuntimeException, which DocFilterTransformation catches so the image stays
 * unfiltered.
 */
package com.galromex.filter;

import android.graphics.Bitmap;

import com.ixlazo.opencvlib.ImgProc;

public class FilterBitmapFactroy {
    public static Bitmap filter(Bitmap bitmap ,int type){
        Bitmap out = null;
        switch (type) {
            case 1:
                out = ImgProc.colorEnhancement(bitmap);
                break;
            case 2 :
                out = ImgProc.enhanceSharpen(bitmap);
                break;
            case 3:
                out = ImgProc.magicColor(bitmap);
                break;
            case 4:
                out = ImgProc.grayImg(bitmap);
                break;
            default :
                throw new RuntimeException("This filter not supported");
        }

        return out;
    }
}
