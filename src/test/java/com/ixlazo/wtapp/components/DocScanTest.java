/*
 * Tests DocScanNative.startScan with the camera screen it opens, and
 * TemporaryFix.supportedSquarePreview. scan() calls startScan and catches the activity started for
 * result with request code 175. It builds that CameraDocActivity from the intent and runs the
 * test's steps on it. It then hands the finished screen's result to the context's
 * onActivityResult, which settles the promise. The test pictures are tiny solid-colour JPEGs
 * passed to onPictureTaken as a camera would.
 */
package com.ixlazo.wtapp.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.facebook.react.bridge.ReadableArray;
import com.ixlazo.opencvlib.activitys.CameraDocActivity;
import com.ixlazo.opencvlib.camera.TemporaryFix;
import com.ixlazo.opencvlib.R;
import com.ixlazo.wtapp.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocScanTest {

    private static byte[] jpeg(int color) {
        // An 8x8 single-colour image compressed at quality 90 gives small, distinct JPEG bytes for
        // each colour.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** startScan as JavaScript calls it; the scan screen it opens, run by the given steps. */
    private ReactHost.Result scan(ReactHost host, Consumer<CameraDocActivity> steps) {
        ReactHost.Result promise = new ReactHost.Result();
        host.<DocScanNative>module("DocScanNative").startScan(promise);
        // Robolectric records startActivityForResult instead of launching, which exposes the
        // intent and request code.
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(175, started.requestCode);
        // setup() takes the screen through resume, so its views such as btn_done exist for the
        // steps.
        CameraDocActivity camera = Robolectric.buildActivity(CameraDocActivity.class, started.intent).setup().get();
        steps.accept(camera);
        ShadowActivity shadow = shadowOf(camera);
        // The steps must have finished the screen; otherwise there is no result code or intent to
        // hand back.
        assertTrue(camera.isFinishing());
        // The result reaches the module only through the context, and only with the same request
        // code 175.
        host.context.onActivityResult(host.activity, 175, shadow.getResultCode(), shadow.getResultIntent());
        return promise;
    }

    @Test
    public void aScanResolvesWithThePicturesInOrder() throws Exception {
        ReactHost host = new ReactHost();
        byte[][] pictures = {jpeg(0xFFFF0000), jpeg(0xFF0000FF)};
        ReactHost.Result promise = scan(host, camera -> {
            for (byte[] picture : pictures) {
                // Camera.open() returns Robolectric's shadowed camera; the picture bytes are what
                // count.
                camera.onPictureTaken(picture, Camera.open());
            }
            camera.findViewById(R.id.btn_done).performClick();
        });
        ReadableArray paths = (ReadableArray) promise.value;
        assertEquals(2, paths.size());
        for (int i = 0; i < 2; i++) {
            assertNotNull(BitmapFactory.decodeFile(paths.getString(i)));
            // Byte-for-byte equality shows each file holds the picture exactly as taken, in the
            // order taken.
            assertArrayEquals(pictures[i], Files.readAllBytes(Paths.get(paths.getString(i))));
        }
    }

    @Test
    public void aCancelledScanRejects() {
        ReactHost host = new ReactHost();
        // Pressing back ends the screen without pictures, which must reject the promise.
        ReactHost.Result promise = scan(host, Activity::onBackPressed);
        assertEquals("Not get imgPaths", promise.error.getMessage());
        // A second cancel, with no scan pending, is let pass.
        host.context.onActivityResult(host.activity, 175, Activity.RESULT_CANCELED, null);
    }

    /** Keeps every camera opened, so that a test can see whether it was released. */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        /**
         * Static, so it gathers every camera opened during the test; the test reads its last
         * entry.
         */
        static final List<Camera> opened = new ArrayList<>();

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to ShadowCamera to keep its behaviour and only records the result.
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }
    }

    @Test
    @Config(shadows = ShadowOpenedCamera.class)
    public void squarePreviewIsFoundOnlyWhenTheBackCameraOffersIt() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 faces front and camera 1 faces back.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        Camera.open(0).getParameters().set("preview-size-values", "480x480");
        // The front camera's square size does not count.
        assertFalse(TemporaryFix.supportedSquarePreview());
        // Shows the check opened the back camera, id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera.open(1).getParameters().set("preview-size-values", "640x480,480x480");
        // With 480x480 among the back camera's sizes, the check succeeds.
        assertTrue(TemporaryFix.supportedSquarePreview());
        Camera checked = ShadowOpenedCamera.opened.get(ShadowOpenedCamera.opened.size() - 1);
        // The camera the check opened last must have been released afterwards.
        assertTrue(((ShadowCamera) Shadow.extract(checked)).isReleased());
    }
}
