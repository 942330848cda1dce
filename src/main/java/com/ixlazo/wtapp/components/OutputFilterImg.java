package com.ixlazo.wtapp.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlazo.opencvlib.effect.FilterBitmapFactroy;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OutputFilterImg extends ReactContextBaseJavaModule {

  /**
   * The cache directory is looked up once, when the module is built.
   */
  private final File externalCacheDir;

  public OutputFilterImg(ReactApplicationContext reactContext) {
    super(reactContext);
    this.externalCacheDir = reactContext.getExternalCacheDir();
  }

  @ReactMethod
  public void output(ReadableArray imgEntitys, Promise promise) {
    // Decoding, filtering and writing all happen on this new thread, so the promise is resolved
    // from it.
    new Thread(new Runnable() {
      @Override
      public void run() {
        WritableArray imgPaths = Arguments.createArray();

        int size = imgEntitys.size();
        for (int i = 0; i < size; i++) {
          ReadableMap imgEntity = imgEntitys.getMap(i);
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inPreferredConfig = Bitmap.Config.RGB_565;   // 默认是Bitmap.Config.ARGB_8888

          String source = imgEntity.getString("source");
          Bitmap bitmap = BitmapFactory.decodeFile(source, options);
          // If a file does not decode, the whole batch ends here: later entries are skipped and
          // only the paths already written are returned.
          if (bitmap == null) {
            break;
          }
          Bitmap filterBitmap;
          try {
            // The source bitmap is recycled only once filtering succeeds. If filtering throws, the
            // unfiltered bitmap is saved instead.
            filterBitmap = FilterBitmapFactroy.filter(bitmap, imgEntity.getInt("filter"));
            bitmap.recycle();
          } catch (Exception e) {
            // fall back to the unfiltered image
            filterBitmap = bitmap;
          }

          // The file name is the current time in milliseconds plus ".jpg".
          File imgDestPath = new File(externalCacheDir, System.currentTimeMillis() + ".jpg");
          FileOutputStream fileOutputStream = null;
          try {
            fileOutputStream = new FileOutputStream(imgDestPath);
            filterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            imgPaths.pushString("file://" + imgDestPath.getPath());
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } finally {
            if (fileOutputStream != null) {
              try {
                fileOutputStream.flush();
                fileOutputStream.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
            // Recycled in finally, so each output bitmap is freed whether or not writing
            // succeeded.
            filterBitmap.recycle();
          }
        }

        promise.resolve(imgPaths);
      }
    }).start();
  }


  @Override
  public String getName() {
    return "OutputFilterImg";
  }
}
