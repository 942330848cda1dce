/*
 * Stand-in for the Baidu OCR Android SDK (an outside SDK and cloud service that can't be had here):
 * only the members the project calls; recognition hands on to Debian's tesseract.
 * See README.md, "Stand-ins".
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OCR {
    private static final OCR INSTANCE = new OCR();

    public static OCR getInstance() {
        return INSTANCE;
    }

    /** Recognises the image file's text on a worker thread, one WordSimple a line. */
    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<WordSimple> words = new ArrayList<>();
                    for (String line : recognizeLines(params.getImageFile())) {
                        words.add(new WordSimple(line));
                    }
                    listener.onResult(new GeneralResult(words));
                } catch (IOException e) {
                    listener.onError(new OCRError(e.getMessage()));
                }
            }
        }).start();
    }

    /** The non-empty lines that tesseract reads in the image; IOException when it can't. */
    static List<String> recognizeLines(File image) throws IOException {
        Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException("tesseract cannot read " + image);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        List<String> lines = new ArrayList<>();
        for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }
}
