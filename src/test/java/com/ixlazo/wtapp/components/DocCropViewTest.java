/*
 * Drives DocCropView through its view manager as JavaScript would. Props go in through
 * updateProperties, commands are sent by name with receiveCommand, and results come back as events
 * recorded by ReactHost. setUp draws a light quadrilateral page with a blue bar of ink on a dark
 * 300x400 image, saves it as JPEG and shows it in a 150x200 view. Most tests run findPoints then
 * captureDoc, and check the bitmap in the img1 ImageView. Event counts given to await are
 * cumulative within a test.
 */
package com.ixlazo.wtapp.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ViewManager;
import com.ixlazo.opencvlib.view.DocCropView;
import com.ixlazo.opencvlib.view.PolygonView;
import com.ixlazo.wtapp.R;
import com.ixlazo.wtapp.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** DocCropView's commands as JavaScript sends them, on a light tilted page on a dark background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocCropViewTest {
    // The page's corners in the 300x400 image, shown in a 150x200 view: half of these there.
    private static final float[][] PAGE = {{60, 50}, {250, 80}, {40, 320}, {230, 350}};
    private ReactHost host;
    private ViewManager manager;
    private DocCropView view;
    private File image;

    @Before
    public void setUp() throws Exception {
        host = new ReactHost();
        manager = host.managers.get("DocCropView");
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The dark background against the light page gives the corner search a clear edge.
        canvas.drawColor(0xFF202020);
        Path page = new Path();
        // PAGE lists top-left, top-right, bottom-left, bottom-right, so the path visits indices 0,
        // 1, 3, 2 to go round the page without crossing itself.
        page.moveTo(PAGE[0][0], PAGE[0][1]);
        page.lineTo(PAGE[1][0], PAGE[1][1]);
        page.lineTo(PAGE[3][0], PAGE[3][1]);
        page.lineTo(PAGE[2][0], PAGE[2][1]);
        page.close();
        Paint paint = new Paint();
        paint.setColor(0xFFD8D0C8);
        canvas.drawPath(page, paint);
        // A 90x10 blue bar inside the page acts as the ink that the effect checks sample.
        paint.setColor(0xFF2040C0);
        canvas.drawRect(100, 150, 190, 160, paint);
        image = ReactHost.writeJpeg(new File(Files.createTempDirectory("doc").toFile(), "page.jpg"), bitmap);
        // The view is half the image's size, so corners found in image pixels appear at half those
        // coordinates in the view.
        view = host.createView("DocCropView", 11, 150, 200);
        WritableNativeMap props = new WritableNativeMap();
        props.putString("imgPath", image.getPath());
        props.putString("lineColor", "#FF0000");
        props.putInt("cropBtnSize", 10);
        manager.updateProperties(view, props);
    }

    private void command(String name) {
        // Looks up the command id by name, as JavaScript does, and sends no arguments.
        manager.receiveCommand(view, (Integer) manager.getCommandsMap().get(name), new WritableNativeArray());
    }

    private ReadableMap await(String event, int count) throws InterruptedException {
        // Waits until at least count events of that name have arrived and returns the count-th
        // one, counting from 1. For example, await("onApplyEffectDone", 2) returns the second.
        ReactHost.idleUntil(() -> host.events(event).size() >= count);
        return (ReadableMap) host.events(event).get(count - 1);
    }

    private Bitmap shown() {
        // The currently shown result; the cast assumes the ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.img1)).getDrawable()).getBitmap();
    }

    private void findPoints() throws InterruptedException {
        command("findPoints");
        // Compares to 1, so it suits only the first findPoints of a test.
        ReactHost.idleUntil(() -> host.events("onFindPointsDone").size() == 1);
    }

    private void capture() throws InterruptedException {
        findPoints();
        command("captureDoc");
        // A ret of 0 is the success result.
        assertEquals(0, await("onCaptureDone", 1).getInt("ret"));
    }

    @Test
    public void findPointsShowsTheImageAndThePageCorners() throws Exception {
        findPoints();
        // A width of 300 means the full-resolution image is shown, not one scaled to the 150-pixel
        // view.
        assertEquals(300, shown().getWidth());
        PolygonView polygon = view.findViewById(R.id.polygonView);
        for (int i = 0; i < 4; i++) {
            PointF point = polygon.getPoints().get(i);
            // Each corner must lie within 4 view pixels of half the drawn one. For example, corner
            // (60, 50) is expected near (30, 25).
            assertEquals(PAGE[i][0] / 2, point.x, 4);
            assertEquals(PAGE[i][1] / 2, point.y, 4);
        }
    }

    @Test
    public void captureDocCropsThePageUpright() throws Exception {
        capture();
        Bitmap page = shown();
        // The expected sides are the page's edge lengths. The top edge is sqrt(190² + 30²) ≈ 192
        // and the left edge is sqrt(20² + 270²) ≈ 271, each within 8.
        assertEquals(192, page.getWidth(), 8);
        assertEquals(271, page.getHeight(), 8);
        // Points near all four corners must be page colour (red 0xD8 = 216), not background (red
        // 0x20 = 32). This shows the crop holds the whole page and only the page.
        for (int[] at : new int[][]{{15, 15}, {175, 15}, {15, 255}, {175, 255}}) {
            assertTrue(Color.red(page.getPixel(at[0], at[1])) > 150);
        }
    }

    @Test
    public void aSecondCaptureNeedsNewPointsAndItsCropSaves() throws Exception {
        capture();
        // A second captureDoc without a fresh findPoints emits nothing, so the count stays at 1.
        command("captureDoc");
        assertEquals(1, host.events("onCaptureDone").size());
        command("findPoints");
        view.requestLayout(); // the host's next layout pass, which findPoints waits for
        ReactHost.idleUntil(() -> host.events("onFindPointsDone").size() == 2);
        command("captureDoc");
        await("onCaptureDone", 2);
        command("saveImg");
        // After the second capture, saveImg reports success.
        assertEquals(true, await("onSaveImgDone", 1).toHashMap().get("success"));
    }

    @Test
    public void aDroppedViewIsReleasedAndEventsOutliveTheHost() throws Exception {
        findPoints();
        DocCropView first = view;
        Bitmap image = shown();
        view = host.createView("DocCropView", 12, 150, 200);
        // Dropping the first view must recycle the bitmap it showed.
        manager.onDropViewInstance(first);
        assertTrue(image.isRecycled());
        command("saveImg");
        host.context.onHostDestroy();
        // saveImg's event still reaches JavaScript after onHostDestroy, and it reports false.
        assertEquals(false, await("onSaveImgDone", 1).toHashMap().get("success"));
    }

    @Test
    public void captureDocOfAConcaveShapeEmitsNothing() throws Exception {
        findPoints();
        PolygonView polygon = view.findViewById(R.id.polygonView);
        long now = SystemClock.uptimeMillis();
        // Touches near the top-left corner (about 30, 25 in the view) and drags it to (90, 120),
        // inside the page, to make the shape the test treats as concave.
        polygon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 31, 26, 0));
        polygon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 90, 120, 0));
        polygon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 120, 0));
        assertEquals(new PointF(90, 120), polygon.getPoints().get(0));
        command("captureDoc");
        ReactHost.idleUntil(() -> true);
        assertTrue(host.events("onCaptureDone").isEmpty());
    }

    @Test
    public void effectsChangeTheShownPixels() throws Exception {
        command("gray");
        // gray sent before any capture reports status 1. After the capture, every effect below
        // must report 0.
        assertEquals(1, await("onApplyEffectDone", 1).getInt("status"));
        capture();
        // A copy keeps the captured baseline for later comparisons while the effects replace the
        // shown bitmap.
        Bitmap captured = shown().copy(Bitmap.Config.ARGB_8888, false);
        int paper = captured.getPixel(20, 20);
        // Effects and checks pair up by index. (20, 20) samples paper and (80, 95) samples the
        // ink. The last check requires "original" to restore the exact paper pixel, so effects
        // must not pile up on one another.
        String[] effects = {"gray", "blackAndWhite", "magicColor", "colorEnhancement", "enhance", "original"};
        List<Predicate<Bitmap>> checks = Arrays.asList(
                b -> gray(b.getPixel(20, 20)) && gray(b.getPixel(80, 95)),
                b -> b.getPixel(20, 20) == Color.WHITE && b.getPixel(80, 95) == Color.BLACK,
                b -> b.getPixel(20, 20) == Color.WHITE && Color.blue(b.getPixel(80, 95)) > Color.red(b.getPixel(80, 95)) + 60,
                b -> Color.red(b.getPixel(20, 20)) > Color.red(paper) + 20,
                b -> edges(b) > edges(captured) + 50,
                b -> b.getPixel(20, 20) == paper);
        for (int i = 0; i < effects.length; i++) {
            command(effects[i]);
            // i + 2 because the gray sent before the capture was the first onApplyEffectDone
            // event.
            assertEquals(0, await("onApplyEffectDone", i + 2).getInt("status"));
            assertTrue(effects[i], checks.get(i).test(shown()));
        }
    }

    private static boolean gray(int p) {
        return Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p);
    }

    /** How much the red channel jumps down a column crossing the ink. */
    private static int edges(Bitmap b) {
        int sum = 0;
        // Sums the red-channel steps down column 80 between rows 75 and 115. Sharper ink edges
        // give a larger sum, and "enhance" must add more than 50.
        for (int y = 75; y < 115; y++) {
            sum += Math.abs(Color.red(b.getPixel(80, y + 1)) - Color.red(b.getPixel(80, y)));
        }
        return sum;
    }

    @Test
    public void rotationSwapsTheSidesAndStaysThroughEffects() throws Exception {
        capture();
        int width = shown().getWidth(), height = shown().getHeight();
        command("rotateLeft");
        // rotateLeft swaps the sides: the new width is the old height.
        assertEquals(height, shown().getWidth());
        command("gray");
        await("onApplyEffectDone", 1);
        // The rotation survives a later effect.
        assertEquals(height, shown().getWidth());
        command("rotateRight");
        // rotateRight undoes rotateLeft, bringing back the original width.
        assertEquals(width, shown().getWidth());
    }

    @Test
    public void saveImgWritesTheShownResult() throws Exception {
        findPoints();
        command("saveImg");
        // saveImg before captureDoc reports failure.
        assertEquals(false, await("onSaveImgDone", 1).toHashMap().get("success"));
        command("captureDoc");
        await("onCaptureDone", 1);
        command("gray");
        await("onApplyEffectDone", 1);
        command("saveImg");
        ReadableMap saved = await("onSaveImgDone", 2);
        assertEquals(true, saved.toHashMap().get("success"));
        Bitmap file = BitmapFactory.decodeFile(saved.getString("imgPath"));
        // The saved file must match the shown bitmap at a sample pixel and in width.
        assertEquals(shown().getPixel(30, 40), file.getPixel(30, 40));
        assertEquals(shown().getWidth(), file.getWidth());
    }
}
