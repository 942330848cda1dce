/*
 * Static native hooks for surface creation from an asset path, resize with orientation, frame
 * drawing, teardown, and passing in frame bytes with warp points.
 */
package com.ixlazo.opencvlib.camera;

import android.content.res.AssetManager;

public class NativeScanRender {
    public native static void nativeDrawFrame();

    public native static void nativeSurfaceChanged(int width, int height, int displayOrientation);

    public native static void nativeSurfaceCreated(AssetManager mgr, String assetPath);

    public native static void nativeSurfaceDestroy();

    public native static void sendFrame(byte[] data, int rotation, int imgHeight, short[] warpPoint, boolean isHomography);

}
