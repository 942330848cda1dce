/*
 * Shows an image file with a draggable four-corner polygon and crops the document the user
 * outlines. feedImg starts a DocCropAsyncTask that decodes the file and runs HedNet edge detection
 * off the UI thread. Its onPostExecute stores the bitmap and corners in detectionRet, scales the
 * corners from the 256x256 model space to the image view and hands them to PolygonView. captureDoc
 * maps the polygon back to bitmap pixels, crops with ImgProc and shows the result, which
 * applyEffect, rotateImg and saveImg then work on through DocEffector. isDetecting holds off a
 * second feed, a crop or a save while a detection is pending, and destroy frees the model and the
 * held bitmaps.
 */
package com.ixlazo.opencvlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlazo.opencvlib.HedNet;
import com.ixlazo.opencvlib.ImgProc;
import com.ixlazo.opencvlib.R;
import com.ixlazo.opencvlib.effect.DocEffector;
import com.ixlazo.opencvlib.utils.PointUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocCropView extends FrameLayout {
    private final String TAG = DocCropView.class.getSimpleName();

    // Points returned by HedNet lie in a 256x256 space
    private static final int hednet_width = 256;

    /**
     * Result codes of captureDoc, widened to int on return.
     */
    public final static class StatusCode {
        public static final byte SUCCESS = 0x00;
        public static final byte NO_CAPTURE_IMG = 0x01;
        public static final byte NO_DETECTION_RET = 0x02;
        public static final byte DETECTING = 0x03;
        public static final byte INVALID_RECT = 0x04;
    }
    /**
     * Created in initView and released only in destroy; doInBackground calls init before each
     * inference.
     */
    private HedNet mHedNet;
    private PolygonView mPolygonView;
    private ImageView iv_show_img;
    private DocEffector mDocEffector;

    // 正在做边缘检测
    private boolean isDetecting;
    /**
     * Holds "img" (the decoded bitmap) and "points" (corners in the 256x256 HedNet space). Its
     * bitmap is recycled after a crop, when the map is replaced, or on destroy.
     */
    private Map<String, Object> detectionRet;
    /**
     * Output of the last crop, owned by this view; it is recycled before the next crop and on
     * destroy, and a recycled one counts as absent for applyEffect and saveImg.
     */
    private Bitmap croppedBitmap;

    /**
     * Set when a feed is accepted; the background task decodes from this field rather than its
     * argument, and saveImg passes it on.
     */
    private String mImgPath;

    private OnFeedImageDoneListener mOnFeedImageDoneListener;

    public interface OnFeedImageDoneListener {
        void onFeedImageDone();
    }

    public String getImgPath() {
        return mImgPath;
    }

    public void setmOnFeedImageDoneListener(OnFeedImageDoneListener mOnFeedImageDoneListener) {
        this.mOnFeedImageDoneListener = mOnFeedImageDoneListener;
    }

    public DocCropView(@NonNull Context context) {
        this(context, null);
    }

    public DocCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Both layouts are inflated unattached and then added in order, so the polygon layer sits
        // above the image in the FrameLayout.
        View imgLayout = inflater.inflate(R.layout.img_layout, this, false);
        addView(imgLayout);

        View polygonViewLayout = inflater.inflate(R.layout.polygon_view_layout, this, false);
        addView(polygonViewLayout);

        mPolygonView = (PolygonView) findViewById(R.id.polygonView);
        mPolygonView.setBackgroundColor(Color.TRANSPARENT);
        iv_show_img = (ImageView) findViewById(R.id.img1);
        mHedNet = new HedNet(getContext());
        mDocEffector = new DocEffector(iv_show_img);
    }

    /**
     * Ignored without notice, and without calling the listener, while a detection runs or when the
     * file is missing.
     */
    public void feedImg(String imgPath) {
        if (isDetecting) {
            return;
        }

        File file = new File(imgPath);
        if (!file.exists()) {
            return;
        }
        // Cleared only in onPostExecute; until then captureDoc returns DETECTING and saveImg
        // returns false.
        isDetecting = true;
        mImgPath = imgPath;
        new DocCropAsyncTask().execute(imgPath);
    }

    /**
     * The polygon is hidden once a crop is shown, since its corners refer to the uncropped image.
     */
    private void refreshUI(Bitmap bitmap) {
        iv_show_img.setImageBitmap(bitmap);
        mPolygonView.setVisibility(View.GONE);
    }

    /**
     * Maps the polygon from view coordinates to bitmap pixels and crops. For example, a 2000 px
     * wide bitmap shown 500 px wide turns x = 100 into x = 400. The source bitmap is recycled
     * after cropping, so a further crop needs a new feedImg and gives NO_DETECTION_RET until then.
     */
    public int captureDoc() {
        if (isDetecting) {
            return StatusCode.DETECTING;
        }
        // After a successful crop the source bitmap stays in detectionRet but is recycled, so this
        // check fails until the next feed.
        if (null == detectionRet || ((Bitmap) detectionRet.get("img")).isRecycled()) {
            return StatusCode.NO_DETECTION_RET;
        }

        Map<Integer, PointF> points = mPolygonView.getPoints();
        if (!mPolygonView.isValidShape(points)) {
            return StatusCode.INVALID_RECT;
        }

        Bitmap src = (Bitmap) detectionRet.get("img");

        int displayedHeight = iv_show_img.getHeight();
        int displayedWidth = iv_show_img.getWidth();
        int bitmapHeight = src.getHeight();
        int bitmapWidth = src.getWidth();

        List<PointF> originPoints = new ArrayList<>();
        List<PointF> newPoints = new ArrayList<>();

        // The four corners are read by keys 0 to 3 and passed to ImgProc.captureDoc in that order.
        originPoints.add(points.get(0));
        originPoints.add(points.get(1));
        originPoints.add(points.get(2));
        originPoints.add(points.get(3));

        for (PointF pointF : originPoints) {
            float w = bitmapWidth / (float) displayedWidth * pointF.x;
            float h = bitmapHeight / (float) displayedHeight * pointF.y;
            newPoints.add(new PointF(w, h));
        }

        // The previous crop is freed and the effector's destory is called before a new crop
        // replaces the bitmap it worked on.
        releaseCroppedBitmap();
        mDocEffector.destory();
        croppedBitmap = ImgProc.captureDoc(newPoints, src);
        src.recycle();
        refreshUI(croppedBitmap);
        return StatusCode.SUCCESS;
    }

    public void configAppearance(PolygonView.Appearance appearance) {
        mPolygonView.configAppearance(appearance);
    }

    private class DocCropAsyncTask extends AsyncTask<Object, Object, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(Object... params) {
            // Runs off the UI thread; a failed model init or an undecodable file returns null,
            // which onPostExecute treats as no result.
            if (!mHedNet.init()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel, half of ARGB_8888, for the full-size decode.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap img = BitmapFactory.decodeFile(mImgPath, options);
            if (null == img) {
                return null;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("img", img);

            int width = img.getWidth();
            int height = img.getHeight();

            List<PointF> pointFList = mHedNet.inference(img);

            if (null == pointFList) {
                // With no detected corners the polygon falls back to the whole frame, inset by the
                // handle radius so each handle stays inside; with a radius of 20 the corners are
                // (20,20), (236,20), (20,236) and (236,236) in model space.
                int pointRadius = mPolygonView.getPointRadius();
                pointFList = new ArrayList<>();
                pointFList.add(new PointF(pointRadius, pointRadius));
                pointFList.add(new PointF(hednet_width - pointRadius, pointRadius));
                pointFList.add(new PointF(pointRadius, hednet_width - pointRadius));
                pointFList.add(new PointF(hednet_width - pointRadius, hednet_width - pointRadius));
            }
            map.put("points", pointFList);
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            // The listener is called on every completion, failed ones included, before isDetecting
            // is cleared.
            if (null != mOnFeedImageDoneListener) {
                mOnFeedImageDoneListener.onFeedImageDone();
            }
            isDetecting = false;
            if (null == map) {
                return;
            }
            // The old bitmap is recycled before the new map replaces it.
            releaseDetectionRet();
            detectionRet = map;
            Bitmap img = (Bitmap) detectionRet.get("img");
            iv_show_img.setImageBitmap(img);

            List<PointF> points = (List<PointF>) detectionRet.get("points");
            if (null != points) {
                // The image view's current size is the target space; for a 512x1024 view a model
                // point (128, 64) becomes (256, 256).
                int width = iv_show_img.getWidth();
                int height = iv_show_img.getHeight();
                List<PointF> newPoints = new ArrayList<>();
                for (PointF pointF : points) {
                    float rx = width / (float) hednet_width * pointF.x;
                    float ry = height/ (float) hednet_width * pointF.y;
                    newPoints.add(new PointF(rx, ry));
                }
                Map<Integer, PointF> pointFMap = PointUtil.getOrderedPoints(newPoints);
                // The polygon view is sized to the image view so its coordinates match the ones
                // captureDoc converts back to pixels.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                mPolygonView.setLayoutParams(layoutParams);
                mPolygonView.setPoints(pointFMap);
                mPolygonView.setVisibility(View.VISIBLE);
                // This override also posts measureAndLayout, so the new size and points are laid
                // out right away.
                requestLayout();
            }
        }
    }

    public boolean saveImg() {
        if (TextUtils.isEmpty(mImgPath)) {
            return false;
        }
        if (isDetecting) {
            return false;
        }
        if (detectionRet == null) {
            return false;
        }
        if (noAvailableOfCroppedBitmap()) {
            return false;
        }
        // Hands DocEffector the path given to feedImg, once every check above has passed.
        return mDocEffector.saveImg(mImgPath);
    }

    /**
     * Delegates with none of the checks that saveImg and applyEffect make.
     */
    public boolean rotateImg(DocEffector.RotateDirection rotateDirection) {
        return mDocEffector.applyAngle(rotateDirection);
    }

    public void applyEffect(int effect, DocEffector.ApplyEffectDone applyEffectDone) {
        if (noAvailableOfCroppedBitmap()) {
            // Without a usable crop the callback gets 1 at once and no effect runs.
            applyEffectDone.onApplyEffectDone(1);
            return;
        }

        mDocEffector.applyEffect(effect, croppedBitmap, applyEffectDone);
    }

    private boolean noAvailableOfCroppedBitmap() {
        return null == croppedBitmap || croppedBitmap.isRecycled();
    }

    /**
     * Measures this view at its current size with EXACTLY specs and lays it out in place; it is
     * queued after each layout request.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY);

            measure(widthMeasureSpec, heightMeasureSpec);
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    /**
     * Frees the model, the detected bitmap, the crop and the effector's state, in that order.
     */
    public void destroy() {
        mHedNet.release();
        releaseDetectionRet();
        releaseCroppedBitmap();
        mDocEffector.destory();
    }

    /**
     * Does nothing when no result is held; afterwards captureDoc reports NO_DETECTION_RET.
     */
    private void releaseDetectionRet() {
        if (null != detectionRet) {
            Bitmap bitmap = (Bitmap) detectionRet.get("img");
            bitmap.recycle();
            detectionRet.clear();
            detectionRet = null;
        }
    }

    /**
     * Recycles without dropping the reference; noAvailableOfCroppedBitmap then sees isRecycled and
     * treats it as absent.
     */
    private void releaseCroppedBitmap() {
        if (noAvailableOfCroppedBitmap()) {
            return;
        }

        croppedBitmap.recycle();
    }
}
