/*
 * Checks the FilterImage view manager and the OutputFilterImg module against a 40x40 JPEG that is
 * red on its left half and blue on its right. show() creates a FilterImage view and sets its dict,
 * borderWidth and borderColor props. It then drives the main looper until Glide has placed a
 * BitmapDrawable in the view. Glide is torn down after each test so its global instance does not
 * carry into the next test.
 */
package com.ixlazo.wtapp.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.ixlazo.wtapp.ReactHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** The FilterImage view and the OutputFilterImg module, as JavaScript drives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterImagesTest {
    private ReactHost host;
    private File source;

    @Before
    public void setUp() throws Exception {
        host = new ReactHost();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                // Column 20 splits the colours, so (10, 20) samples red and (30, 20) samples blue.
                bitmap.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        source = ReactHost.writeJpeg(new File(Files.createTempDirectory("img").toFile(), "scan.jpg"), bitmap);
    }

    @After
    public void tearDown() {
        // Resets Glide's singleton, whose executors and caches would otherwise outlive this test's
        // Robolectric environment.
        Glide.tearDown();
    }

    private static WritableNativeMap item(String source, int filter) {
        WritableNativeMap item = new WritableNativeMap();
        item.putString("source", source);
        item.putInt("filter", filter);
        return item;
    }

    private Bitmap show(int filter) throws Exception {
        ImageView view = host.createView("FilterImage", 7, 40, 40);
        WritableNativeMap props = new WritableNativeMap();
        props.putMap("dict", item("file://" + source.getPath(), filter));
        props.putInt("borderWidth", 2);
        props.putInt("borderColor", Color.GREEN);
        host.managers.get("FilterImage").updateProperties(view, props);
        // The image loads asynchronously, so the looper runs until the drawable is a bitmap.
        ReactHost.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static boolean isGray(int pixel) {
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    @Test
    public void filterImageShowsTheFilteredBorderedImageAndSavesIt() throws Exception {
        Bitmap shown = show(4);
        // Filter 4 makes both the red and the blue half gray.
        assertTrue(isGray(shown.getPixel(10, 20)));
        assertTrue(isGray(shown.getPixel(30, 20)));
        // x = 0 lies inside the 2-pixel border. Alpha is forced to opaque so that only the RGB
        // must be green.
        assertEquals(Color.GREEN, shown.getPixel(0, 20) | 0xFF000000);
        // The view also writes the filtered image next to the source as <name>_<filter>.jpg. The
        // write is asynchronous, so the test waits for the file.
        File saved = new File(source.getParent(), "scan_4.jpg");
        ReactHost.idleUntil(saved::exists);
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
    }

    @Test
    public void filterImageShowsAnUnknownFilterUnfiltered() throws Exception {
        Bitmap shown = show(9);
        // Filter 9 leaves the red half red, and no file is saved for it.
        assertTrue(Color.red(shown.getPixel(10, 20)) > 200 && Color.blue(shown.getPixel(10, 20)) < 60);
        assertFalse(new File(source.getParent(), "scan_9.jpg").exists());
    }

    @Test
    public void outputWritesEachFilteredImageAndStopsAtAnUnreadableSource() throws Exception {
        WritableNativeArray items = new WritableNativeArray();
        items.pushMap(item(source.getPath(), 4));
        items.pushMap(item(source.getPath(), 1));
        // The third source does not exist. Output must stop there, so the fourth item yields no
        // path and four items give two paths.
        items.pushMap(item(source.getPath() + ".missing", 4));
        items.pushMap(item(source.getPath(), 3));
        ReactHost.Result promise = new ReactHost.Result();
        host.<OutputFilterImg>module("OutputFilterImg").output(items, promise);
        ReactHost.idleUntil(promise::settled);

        ReadableArray paths = (ReadableArray) promise.value;
        assertEquals(2, paths.size());
        // Two items with the same source still get distinct output paths.
        assertNotEquals(paths.getString(0), paths.getString(1));
        Bitmap gray = BitmapFactory.decodeFile(paths.getString(0).replace("file://", ""));
        Bitmap enhanced = BitmapFactory.decodeFile(paths.getString(1).replace("file://", ""));
        assertTrue(paths.getString(0).startsWith("file://"));
        int grayRed = gray.getPixel(10, 20);
        // Within 8 allows for JPEG error: the red half has become nearly gray.
        assertTrue(Math.abs(Color.red(grayRed) - Color.blue(grayRed)) < 8);
        // Filter 1 keeps the red half strongly red.
        assertTrue(Color.red(enhanced.getPixel(10, 20)) > 200 && Color.blue(enhanced.getPixel(10, 20)) < 60);
    }
}
