/*
 * Shows an image in JS as a native view that Glide loads, center-crops, and then passes through a
 * document filter that also draws a border, all in one transformation. The props only store values
 * on the view. After each batch of prop updates, onAfterUpdateTransaction triggers one reload with
 * the current source, filter, border width and border color, so the three props combine into a
 * single load.
 */
package com.ixlazo.wtapp.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ixlazo.opencvlib.effect.DocFilterTransformation;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class FilterImageViewManager extends SimpleViewManager<FilterImageViewManager.MyImageView> {

  private static final String TAG = FilterImageViewManager.class.getSimpleName();

  @Override
  public String getName() {
    return "FilterImage";
  }

  @Override
  protected MyImageView createViewInstance(ThemedReactContext reactContext) {
    return new MyImageView(reactContext);
  }

  @ReactProp(name = "dict")
  public void setDict(MyImageView view, ReadableMap imageInfo) {
    view.setScaleType(ImageView.ScaleType.CENTER);
    view.setImageInfo(imageInfo);

  }

  @ReactProp(name = "borderWidth")
  public void setBorderWidth(MyImageView view, float width) {
    // JS gives the width in dp and it is converted to pixels. For example, 2 at a density of 3
    // gives 6 px.
    view.setBorderWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, view.getContext().getResources().getDisplayMetrics()));
  }

  @ReactProp(customType = "Color", name = "borderColor")
  public void setBorderColor(MyImageView view, @Nullable Integer borderColor) {
    // A null or cleared color becomes transparent.
    view.setBorderColor(borderColor == null ? Color.TRANSPARENT : borderColor);
  }

  @Override
  protected void onAfterUpdateTransaction(MyImageView view) {
    // Runs after every prop batch. The dict prop must have been set by then, because propsChanged
    // reads it.
    view.propsChanged();
  }

  static class MyImageView extends AppCompatImageView {

    private ReadableMap imageInfo;
    private int mBorderColor;
    private float mBorderWidth;

    public MyImageView(Context context) {
      super(context);
    }

    public void setBorderColor(int mBorderColor) {
      this.mBorderColor = mBorderColor;
    }

    public void setBorderWidth(float mBorderWidth) {
      this.mBorderWidth = mBorderWidth;
    }

    public void setImageInfo(ReadableMap imageInfo) {
      this.imageInfo = imageInfo;
    }

    public void propsChanged() {
      // dict must hold a numeric "filter" and a string "source".
      int filter = imageInfo.getInt("filter");
      String source = imageInfo.getString("source");

      Glide.with(this)
          .load(source)
          .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new DocFilterTransformation(filter, mBorderWidth, mBorderColor)))
          .into(this);
    }
  }
}
