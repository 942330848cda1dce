/*
 * Stand-in for the Baidu OCR Android SDK (an outside SDK and cloud service that can't be had here):
 * only the members the project calls; recognition hands on to Debian's tesseract.
 * See README.md, "Stand-ins".
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The SDK's camera screen: takes a picture (or, with an "imgPath" extra, uses that image), writes
 * it to "outputFilePath" and finishes RESULT_OK with "imgPath" set to that path. Handwriting
 * removal ("generalAutoSmear") is a cloud service: this stand-in passes the picture through as is.
 */
public class CameraActivity extends Activity implements Camera.PictureCallback {
    private Camera mCamera;
    private SurfaceHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imgPath = getIntent().getStringExtra("imgPath");
        if (imgPath != null) {
            try {
                save(Files.readAllBytes(Paths.get(imgPath.replace("file://", ""))));
            } catch (IOException e) {
                finish();
            }
            return;
        }
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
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
            }
        });
        Button shutter = new Button(this);
        shutter.setText("拍照");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    mCamera.takePicture(null, null, CameraActivity.this);
                }
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(preview);
        root.addView(shutter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            mCamera = Camera.open();
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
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
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            save(data);
        } catch (IOException e) {
            finish();
        }
    }

    private void save(byte[] picture) throws IOException {
        String outputFilePath = getIntent().getStringExtra("outputFilePath");
        try (FileOutputStream out = new FileOutputStream(outputFilePath)) {
            out.write(picture);
        }
        setResult(RESULT_OK, new Intent().putExtra("imgPath", outputFilePath));
        finish();
    }
}
