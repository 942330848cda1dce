/*
 * Filters for photographed document pages that work on ARGB pixel arrays. Each public method reads
 * the source pixels into an int array, reshapes them with the shared helpers (luma, a per-channel
 * split, a box mean over an integral image, clamp and repack) and writes the result into a fresh
 * bitmap. captureDoc instead resamples the picture through a projective map into a bitmap sized
 * from the corner points. No state is kept between calls, so the filters can be chained in any
 * order.
 */
package com.ixlazo.opencvlib;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.List;

/**
 * Document image processing on the pixels. Every method returns a new ARGB_8888 bitmap and leaves
 * its input alone, since callers recycle the input right after.
 */
public class ImgProc {

    /** Stretches the contrast between the darkest and the brightest 1% and raises the saturation. */
    public static Bitmap colorEnhancement(Bitmap src) {
        int[] px = pixels(src);
        int[] histogram = new int[256];
        for (int p : px) {
            histogram[luma(p)]++;
        }
        // The cut-off is 1% of the pixel count. For example, 10000 pixels gives 100, so low is the
        // first level above which more than 100 pixels sit darker.
        int low = percentile(histogram, px.length / 100);
        // Counting from the bright end of a reversed histogram gives the mirrored level, so 255
        // minus it is the bright cut-off.
        int high = 255 - percentile(reverse(histogram), px.length / 100);
        // Max(1, …) keeps a flat image (high <= low) from dividing by zero. For example, low 20
        // and high 220 give a scale of 255/200 = 1.275.
        float scale = 255f / Math.max(1, high - low);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            // Gray is the stretched brightness. For example, luma 120 becomes (120 - 20) * 1.275 =
            // 127.5.
            float gray = (luma(p) - low) * scale;
            // Each channel is stretched the same way, and its distance from gray is then widened
            // by 1.4, which raises the saturation. Clamp cuts off anything outside 0..255.
            int r = clamp(gray + ((((p >> 16) & 0xFF) - low) * scale - gray) * 1.4f);
            int g = clamp(gray + ((((p >> 8) & 0xFF) - low) * scale - gray) * 1.4f);
            int b = clamp(gray + (((p & 0xFF) - low) * scale - gray) * 1.4f);
            px[i] = argb(r, g, b);
        }
        return bitmap(px, src.getWidth(), src.getHeight());
    }

    /** Unsharp mask: each channel moves away from its local mean. */
    public static Bitmap enhanceSharpen(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        int[][] channels = channels(px);
        int[][] means = new int[3][];
        for (int c = 0; c < 3; c++) {
            // Radius 2 averages a 5x5 neighbourhood, fewer pixels at the edges.
            means[c] = boxMean(channels[c], w, h, 2);
        }
        for (int i = 0; i < px.length; i++) {
            // 2c - mean is c + (c - mean): detail above or below the local mean is doubled. A flat
            // area, where c equals the mean, stays as it is.
            px[i] = argb(clamp(2 * channels[0][i] - means[0][i]), clamp(2 * channels[1][i] - means[1][i]),
                    clamp(2 * channels[2][i] - means[2][i]));
        }
        return bitmap(px, w, h);
    }

    /**
     * Divides each channel by the paper's local brightness, so the background turns white while the
     * ink keeps its colour.
     */
    public static Bitmap magicColor(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        int[][] channels = channels(px);
        // The window grows with the image. For example, a 1600-pixel side gives radius 101, a
        // 203-pixel square, wide enough that the mean follows the paper rather than single
        // strokes.
        int radius = Math.max(w, h) / 16 + 1;
        int[] out = new int[3];
        int[][] backgrounds = new int[3][];
        for (int c = 0; c < 3; c++) {
            backgrounds[c] = boxMean(channels[c], w, h, radius);
        }
        for (int i = 0; i < px.length; i++) {
            for (int c = 0; c < 3; c++) {
                // Dividing by the background scales the paper to about 255. For example, a channel
                // of 180 on a background of 200 gives 229.
                int value = clamp(channels[c][i] * 255f / Math.max(1, backgrounds[c][i]));
                // Values above 235 snap to pure white, so a channel of 190 on 200 (242) becomes
                // 255 and faint shading on the paper disappears.
                out[c] = value > 235 ? 255 : value;
            }
            px[i] = argb(out[0], out[1], out[2]);
        }
        return bitmap(px, w, h);
    }

    public static Bitmap grayImg(Bitmap src) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            int y = luma(px[i]);
            px[i] = argb(y, y, y);
        }
        return bitmap(px, src.getWidth(), src.getHeight());
    }

    /** Adaptive threshold: a pixel clearly darker than its neighbourhood is black, the rest white. */
    public static Bitmap blackAndWhite(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        int[] gray = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            gray[i] = luma(px[i]);
        }
        // For example, a 1600-pixel side gives radius 52. The added 2 keeps small images from
        // getting a zero radius.
        int[] mean = boxMean(gray, w, h, Math.max(w, h) / 32 + 2);
        for (int i = 0; i < px.length; i++) {
            // The 10-level margin keeps paper noise near the mean white, and only pixels at least
            // 11 levels darker turn black.
            px[i] = gray[i] < mean[i] - 10 ? 0xFF000000 : 0xFFFFFFFF;
        }
        return bitmap(px, w, h);
    }

    /**
     * Maps the quadrilateral of points (top-left, top-right, bottom-left, bottom-right, in src's
     * pixels) onto an upright rectangle as long as its longer opposite edges.
     */
    public static Bitmap captureDoc(List<PointF> points, Bitmap src) {
        PointF tl = points.get(0), tr = points.get(1), bl = points.get(2), br = points.get(3);
        // Each output side takes the longer of the two matching quad edges, so nothing is shrunk.
        // Max(1, …) keeps a collapsed quad from producing an empty bitmap.
        int w = Math.max(1, Math.round(Math.max(distance(tl, tr), distance(bl, br))));
        int h = Math.max(1, Math.round(Math.max(distance(tl, bl), distance(tr, br))));
        // The projective map of the unit square onto the quadrilateral (Heckbert's square-to-quad).
        float sx = tl.x - tr.x + br.x - bl.x, sy = tl.y - tr.y + br.y - bl.y;
        // These terms solve for the perspective factors g and k, which map (0,0), (1,0), (0,1) and
        // (1,1) onto tl, tr, bl and br.
        float dx1 = tr.x - br.x, dx2 = bl.x - br.x, dy1 = tr.y - br.y, dy2 = bl.y - br.y;
        float den = dx1 * dy2 - dx2 * dy1;
        // When den is 0, g and k stay 0 and the map turns affine through tl, tr and bl.
        float g = den == 0 ? 0 : (sx * dy2 - dx2 * sy) / den;
        float k = den == 0 ? 0 : (dx1 * sy - sx * dy1) / den;
        float a = tr.x - tl.x + g * tr.x, b = bl.x - tl.x + k * bl.x;
        float d = tr.y - tl.y + g * tr.y, e = bl.y - tl.y + k * bl.y;

        int srcW = src.getWidth(), srcH = src.getHeight();
        int[] in = pixels(src);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Adding 0.5 samples pixel centres. For example, with h = 400, row 0 maps to v =
            // 0.00125.
            float v = (y + 0.5f) / h;
            for (int x = 0; x < w; x++) {
                float u = (x + 0.5f) / w;
                // The division by z gives the perspective. Tracing u = 1, v = 0 yields tr.x(1 +
                // g)/(1 + g) = tr.x.
                float z = g * u + k * v + 1;
                int fx = (int) ((a * u + b * v + tl.x) / z);
                int fy = (int) ((d * u + e * v + tl.y) / z);
                // The cast truncates to the source pixel the point falls in. The clamp keeps
                // points mapped outside src on its border pixels.
                fx = Math.min(srcW - 1, Math.max(0, fx));
                fy = Math.min(srcH - 1, Math.max(0, fy));
                out[y * w + x] = in[fy * srcW + fx];
            }
        }
        return bitmap(out, w, h);
    }

    private static float distance(PointF p, PointF q) {
        return (float) Math.hypot(p.x - q.x, p.y - q.y);
    }

    /** The mean of each pixel's (2 * radius + 1) square neighbourhood, clipped at the edges. */
    private static int[] boxMean(int[] values, int w, int h, int radius) {
        // The integral image has an extra zero row and column, so the sum of the rectangle [x0,
        // x1) by [y0, y1) needs no bounds checks.
        long[] integral = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += values[y * w + x];
                // Each entry is the one above it plus this row's running sum. Long keeps large
                // images from overflowing.
                integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + row;
            }
        }
        int[] mean = new int[values.length];
        for (int y = 0; y < h; y++) {
            // The window is cut to the image, and the divisor counts only the pixels inside it.
            // For example, radius 2 at the corner (0,0) averages 3x3 = 9 pixels.
            int y0 = Math.max(0, y - radius), y1 = Math.min(h, y + radius + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - radius), x1 = Math.min(w, x + radius + 1);
                long sum = integral[y1 * (w + 1) + x1] - integral[y0 * (w + 1) + x1]
                        - integral[y1 * (w + 1) + x0] + integral[y0 * (w + 1) + x0];
                // Integer division rounds the mean down.
                mean[y * w + x] = (int) (sum / ((long) (x1 - x0) * (y1 - y0)));
            }
        }
        return mean;
    }

    /** The first level at which the histogram's running count passes count. */
    private static int percentile(int[] histogram, int count) {
        int sum = 0;
        for (int i = 0; i < histogram.length; i++) {
            sum += histogram[i];
            // The test is strictly greater, so count 0 returns the first level that has any
            // pixels.
            if (sum > count) {
                return i;
            }
        }
        // Reached only when the counts never pass count, which means the last level.
        return histogram.length - 1;
    }

    private static int[] reverse(int[] histogram) {
        int[] reversed = new int[histogram.length];
        for (int i = 0; i < histogram.length; i++) {
            reversed[i] = histogram[histogram.length - 1 - i];
        }
        return reversed;
    }

    private static int[][] channels(int[] px) {
        int[][] channels = new int[3][px.length];
        for (int i = 0; i < px.length; i++) {
            channels[0][i] = (px[i] >> 16) & 0xFF;
            channels[1][i] = (px[i] >> 8) & 0xFF;
            channels[2][i] = px[i] & 0xFF;
        }
        return channels;
    }

    /** The pixel's brightness, 0..255. */
    static int luma(int p) {
        // The weights sum to 256, so the shift keeps the result in 0..255. White gives 255 * 256
        // >> 8 = 255.
        return (77 * ((p >> 16) & 0xFF) + 150 * ((p >> 8) & 0xFF) + 29 * (p & 0xFF)) >> 8;
    }

    private static int clamp(float value) {
        // The cast truncates, so 254.9 becomes 254.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    private static int argb(int r, int g, int b) {
        // The inputs must already be in 0..255, or they would spill into the neighbouring channel.
        // Alpha is always opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int[] pixels(Bitmap src) {
        int[] px = new int[src.getWidth() * src.getHeight()];
        // Stride equals width, so row y starts at index y * width.
        src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return px;
    }

    private static Bitmap bitmap(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
