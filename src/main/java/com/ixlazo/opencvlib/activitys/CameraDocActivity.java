/*
 * The camera screen: it opens the camera on resume and releases it on pause. The preview starts
 * once both the camera and the surface exist, in whichever order they arrive. Each shutter press
 * takes a picture asynchronously; onPictureTaken writes the JPEG bytes to a temp file, records the
 * path and restarts the preview. Done returns the recorded paths.
 */
package com.ixlazo.opencvlib.activitys;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixlazo.opencvlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The scan screen: a camera preview, a shutter that saves each picture as a JPEG in the external
 * cache, and a done button that returns their paths in the "imgPaths" extra, in capture order.
 * Back leaves with RESULT_CANCELED.
 */
public class CameraDocActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    /**
     * Paths are added only after their file is fully written.
     */
    private final ArrayList<String> mImgPaths = new ArrayList<>();
    private Camera mCamera;
    private SurfaceHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_doc);
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
        findViewById(R.id.btn_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is null after onPause, so a press then is ignored.
                if (mCamera != null) {
                    // The JPEG arrives later, in onPictureTaken. The null shutter and raw
                    // callbacks skip those stages.
                    mCamera.takePicture(null, null, CameraDocActivity.this);
                }
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("imgPaths", mImgPaths));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open opens the first back-facing camera and returns null when there is none,
        // which startPreview and the shutter both allow for.
        mCamera = Camera.open();
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // Releasing hands the camera back to the system. Nulling it makes the shutter and
            // startPreview skip it until onResume.
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        // Both are required. Whichever of onResume and surfaceCreated comes second starts the
        // preview.
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mCamera != null) {
            // The camera stays open until onPause; only the preview stops.
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // createTempFile gives each picture a unique name starting with scan_. If the external
            // cache is unavailable, it falls back to the default temp directory.
            File file = File.createTempFile("scan_", ".jpg", getExternalCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            mImgPaths.add(file.getPath());
        } catch (IOException e) {
            // A failed write is only logged, and its path is not recorded.
            e.printStackTrace();
        }
        // Taking a picture stops the preview.
        startPreview();
    }
}
