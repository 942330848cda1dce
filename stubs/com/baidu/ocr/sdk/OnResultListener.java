/*
 * Stand-in for the Baidu OCR Android SDK (an outside SDK and cloud service that can't be had here):
 * only the members the project calls; recognition hands on to Debian's tesseract.
 * See README.md, "Stand-ins".
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
