/*
 * Stand-in for the Baidu OCR Android SDK (an outside SDK and cloud service that can't be had here):
 * only the members the project calls; recognition hands on to Debian's tesseract.
 * See README.md, "Stand-ins".
 */
package com.baidu.ocr.sdk.model;

/** One recognised line of text. */
public class WordSimple {
    private final String mWords;

    public WordSimple(String words) {
        mWords = words;
    }

    public String getWords() {
        return mWords;
    }
}
