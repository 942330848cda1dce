/*
 * Stand-in for the Baidu OCR Android SDK (an outside SDK and cloud service that can't be had here):
 * only the members the project calls; recognition hands on to Debian's tesseract.
 * See README.md, "Stand-ins".
 */
package com.baidu.ocr.ui.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /** Where the camera screen writes the picture to recognise. */
    public static File getSaveFile(Context context) {
        return new File(context.getCacheDir(), "ocr_picture.jpg");
    }
}
