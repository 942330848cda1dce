package com.ixlazo.opencvlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a document page's four corners. The image is scaled to 256x256, the page is separated from
 * its background by brightness (Otsu's threshold), and the page's four extreme corners are taken.
 */
public class HedNet {
    private static final int SIZE = 256;

    public HedNet(Context context) {
    }

    /** Nothing needs loading: the detector is plain Java and always ready. */
    public boolean init() {
        return true;
    }

    /**
     * The corners (top-left, top-right, bottom-left, bottom-right) in the 256x256 space, or null
     * when no page stands out from the background.
     */
    public List<PointF> inference(Bitmap img) {
        Bitmap scaled = Bitmap.createScaledBitmap(img, SIZE, SIZE, true);
        int[] px = new int[SIZE * SIZE];
        scaled.getPixels(px, 0, SIZE, 0, 0, SIZE, SIZE);
        if (scaled != img) {
            scaled.recycle();
        }
        int[] histogram = new int[256];
        for (int i = 0; i < px.length; i++) {
            px[i] = ImgProc.luma(px[i]);
            histogram[px[i]]++;
        }
        // Otsu: the threshold that best separates the two classes of brightness.
        long total = 0;
        for (int i = 0; i < 256; i++) {
            total += (long) i * histogram[i];
        }
        long darkSum = 0;
        int darkCount = 0, threshold = -1;
        double best = 0, darkMean = 0, lightMean = 0;
        for (int t = 0; t < 255; t++) {
            darkCount += histogram[t];
            darkSum += (long) t * histogram[t];
            int lightCount = px.length - darkCount;
            if (darkCount == 0 || lightCount == 0) {
                continue;
            }
            double mDark = darkSum / (double) darkCount, mLight = (total - darkSum) / (double) lightCount;
            double between = (double) darkCount * lightCount * (mDark - mLight) * (mDark - mLight);
            if (between > best) {
                best = between;
                threshold = t;
                darkMean = mDark;
                lightMean = mLight;
            }
        }
        if (threshold < 0 || lightMean - darkMean < 30) {
            return null;
        }
        // Extreme corners of the light page: smallest and largest x + y, largest and smallest x - y.
        int tl = -1, tr = -1, bl = -1, br = -1, pageCount = 0;
        for (int i = 0; i < px.length; i++) {
            if (px[i] <= threshold) {
                continue;
            }
            pageCount++;
            int x = i % SIZE, y = i / SIZE;
            if (tl < 0 || x + y < tl % SIZE + tl / SIZE) tl = i;
            if (br < 0 || x + y > br % SIZE + br / SIZE) br = i;
            if (tr < 0 || x - y > tr % SIZE - tr / SIZE) tr = i;
            if (bl < 0 || x - y < bl % SIZE - bl / SIZE) bl = i;
        }
        // A page covering almost nothing, or almost everything, does not stand out.
        if (pageCount < px.length / 20 || pageCount > px.length * 19 / 20) {
            return null;
        }
        List<PointF> points = new ArrayList<>();
        for (int i : new int[]{tl, tr, bl, br}) {
            points.add(new PointF(i % SIZE, i / SIZE));
        }
        return points;
    }

    /** Nothing is held between inferences. */
    public void release() {
    }
}
