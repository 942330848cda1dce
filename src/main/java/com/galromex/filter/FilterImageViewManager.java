/*
 * Exposes to React Native a view named "FilterImage" that loads its source through Glide with a
 * center crop followed by DocFilterTransformation. The dict, borderWidth and borderColor props
 * only store values on MyImageView; once React has applied a batch of props,
 * onAfterUpdateTransaction calls propsChanged to start a load. A size change clears the current
 * request and reloads so the crop fits the new bounds. Both load paths read an int "filter" and a
 * string "source" from the dict map, so that prop must be set before either runs.
 */
package com.galromex.filter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class FilterImageViewManager extends SimpleViewManager<FilterImageViewManager.MyImageView> {

    private static final String TAG = FilterImageViewManager.class.getSimpleName();

    static class MyImageView extends AppCompatImageView {
        private ReadableMap imageInfo = null;
        private int mBorderColor = 0;
        private float mBorderWidth = 0;

        public MyImageView(Context context) {
            super(context);
        }

        public void setBorderColor(int color) {
            mBorderColor = color;
        }

        public void setBorderWidth(float width) {
            mBorderWidth = width;
        }

        public void setImageInfo(ReadableMap info) {
            this.imageInfo = info;

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Glide.with(getContext()).clear(this);
            // imageInfo stays null until the dict prop is applied, so this assumes dict arrives
            // before the first size change.
            int filter = imageInfo.getInt("filter");
            String source = imageInfo.getString("source");
            String fixSource = source.replace("file://", "");
            Glide.with(this).load(source).transform(new MultiTransformation<>(new CenterCrop(), new DocFilterTransformation(filter, mBorderWidth, mBorderColor, fixSource))).into(this);
        }

        public void propsChanged() {
            int filter = imageInfo.getInt("filter");
            String source = imageInfo.getString("source");
            String fixSource = source.replace("file://", "");
            Glide.with(this).load(source).transform(new MultiTransformation<>(new CenterCrop(), new DocFilterTransformation(filter, mBorderWidth, mBorderColor, fixSource))).into(this);
        }
    }

    @Override
    protected MyImageView createViewInstance(ThemedReactContext reactContext) {
        return new MyImageView(reactContext);
    }

    @Override
    public String getName() {
        return "FilterImage";
    }

    @ReactProp(name = "dict")
    public void setDict(MyImageView myImageView, ReadableMap imageInfo) {
        // CENTER is used because the center crop is already done inside the Glide transformation.
        myImageView.setScaleType(ImageView.ScaleType.CENTER);
        myImageView.setImageInfo(imageInfo);
    }

    @ReactProp(name = "borderWidth")
    public void setBorderWidth(MyImageView view, float width) {
        // The width from JavaScript is in dp and becomes pixels here, e.g. 2 at density 3.0 gives
        // 6.
        float widthInDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, view.getContext().getResources().getDisplayMetrics());
        view.setBorderWidth(widthInDp);
    }

    @ReactProp(name = "borderColor", customType = "Color")
    public void setBorderColor(MyImageView view, @Nullable Integer color) {
        // A null color, such as when the prop is removed, maps to 0, which disables the border.
        int value = 0;
        if (color != null) value = color;
        view.setBorderColor(value);
    }

    @Override
    protected void onAfterUpdateTransaction(MyImageView view) {
        // Setters only store values, so this is where a changed prop takes visible effect.
        view.propsChanged();
    }
}
