/*
 * Lets JavaScript open the native camera scanning screen and receive the captured image paths
 * through a promise. startScan keeps the promise and launches the screen with request code 175.
 * Because the constructor registers the module for activity results, onActivityResult then
 * resolves the promise with an array of path strings or rejects it, and clears it. Only one
 * pending promise is kept, so calling startScan again before a result replaces the first promise,
 * which this code then never settles.
 */
package com.ixlazo.wtapp.components;

import android.app.Activity;
import android.content.Intent;

import com.ixlazo.opencvlib.activitys.CameraDocActivity;
import com.ixlazo.opencvlib.utils.LogUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.ArrayList;

public class DocScanNative extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static final String TAG = DocScanNative.class.getSimpleName();


    public DocScanNative(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    private Promise mPromise;

    @ReactMethod
    public void startScan(Promise promise) {
        Activity activity = getCurrentActivity();
        // Without a foreground activity, nothing can be launched, so the promise is rejected at
        // once.
        if (activity == null) {
            promise.reject(new RuntimeException("Activity doesn't exist"));
            return;
        }
        mPromise = promise;
        Intent intent = new Intent(activity, CameraDocActivity.class);
        activity.startActivityForResult(intent, 175);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult");
        if (requestCode == 175) {

            if (resultCode == Activity.RESULT_OK) {
                // On success the paths come from the "imgPaths" string-list extra set by the
                // scanning screen.
                ArrayList<String> imgPaths = data.getStringArrayListExtra("imgPaths");

                if (mPromise != null) {
                    WritableArray writableArray = new WritableNativeArray();
                    for (String imgPath : imgPaths) {
                        writableArray.pushString(imgPath);
                    }
                    mPromise.resolve(writableArray);
                }

            } else if (mPromise != null) {
                mPromise.reject(new RuntimeException("Not get imgPaths"));
            }

            // Cleared after every result for code 175, so a later result cannot settle a promise
            // that was already used.
            mPromise = null;
        }
    }

    @Override
    public String getName() {
        return "DocScanNative";
    }
}
