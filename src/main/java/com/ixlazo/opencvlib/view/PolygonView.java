/*
 * The crop overlay that draws and edits a quadrilateral. setPoints copies four keyed points into
 * the view, and onDraw strokes the outline in OUTLINE order and fills a circle at each handle.
 * onTouchEvent picks the handle nearest the finger on down, moves it on move and drops it on up or
 * cancel. getPoints exposes the same live map the drag edits, and isValidShape checks a map for
 * convexity.
 */
package com.ixlazo.opencvlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The crop overlay: four corner handles, keyed 0..3 as PointUtil.getOrderedPoints keys them
 * (top-left, top-right, bottom-left, bottom-right), joined by edges. A touch drags the nearest
 * handle.
 */
public class PolygonView extends View {

    /**
     * The colours are strings for Color.parseColor, read on each draw. cropBtnSizeInDp is a
     * handle's diameter in dp.
     */
    public static class Appearance {
        public String normalColor = "#24AD9D";
        public String activeColor = "#FF9800";
        public String lineColor = "#24AD9D";
        public int cropBtnSizeInDp = 20;
    }

    // The order in which the handles are joined around the quadrilateral.
    private static final int[] OUTLINE = {0, 1, 3, 2};

    /**
     * Keys 0..3 are the corner slots, and drawing needs all four.
     */
    private final Map<Integer, PointF> mPoints = new HashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Appearance mAppearance = new Appearance();
    /**
     * The key of the handle being dragged, or -1 for none.
     */
    private int mActive = -1;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configAppearance(Appearance appearance) {
        mAppearance = appearance;
        invalidate();
    }

    public int getPointRadius() {
        // Half the diameter, turned into pixels. For example, 20 dp at density 3 gives 30.
        return Math.round(mAppearance.cropBtnSizeInDp * getResources().getDisplayMetrics().density / 2);
    }

    public void setPoints(Map<Integer, PointF> points) {
        mPoints.clear();
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            // Each point is copied, so dragging never changes the caller's PointF objects.
            mPoints.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        invalidate();
    }

    public Map<Integer, PointF> getPoints() {
        // This is the live map, not a copy, so it reflects later drags.
        return mPoints;
    }

    /** True for four points that form a convex quadrilateral, all its turns one way. */
    public boolean isValidShape(Map<Integer, PointF> points) {
        if (points.size() != 4) {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            // OUTLINE visits 0, 1, 3, 2 (top-left, top-right, bottom-right, bottom-left), going
            // once around the shape.
            PointF a = points.get(OUTLINE[i]), b = points.get(OUTLINE[(i + 1) % 4]), c = points.get(OUTLINE[(i + 2) % 4]);
            if (a == null || b == null || c == null) {
                return false;
            }
            // The cross product of two consecutive edges gives the turn direction. For example,
            // (0,0) to (10,0) to (10,10) gives 10*10 - 0*0 = 100, a positive turn.
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            int turn = (int) Math.signum(cross);
            // A zero turn means three points in a line. A turn against the first sign means a dent
            // or crossed edges, such as top-right and bottom-left swapped.
            if (turn == 0 || sign != 0 && turn != sign) {
                return false;
            }
            sign = turn;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With fewer than four points, the outline would hit null entries, so nothing is drawn.
        if (mPoints.size() != 4) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.parseColor(mAppearance.lineColor));
        for (int i = 0; i < 4; i++) {
            PointF a = mPoints.get(OUTLINE[i]), b = mPoints.get(OUTLINE[(i + 1) % 4]);
            canvas.drawLine(a.x, a.y, b.x, b.y, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (Map.Entry<Integer, PointF> entry : mPoints.entrySet()) {
            // The dragged handle shows in the active colour.
            mPaint.setColor(Color.parseColor(entry.getKey() == mActive ? mAppearance.activeColor : mAppearance.normalColor));
            canvas.drawCircle(entry.getValue().x, entry.getValue().y, getPointRadius(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are clamped into the view, so a dragged handle cannot leave it.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest handle is taken whatever its distance, so any touch grabs one.
                double nearest = Double.MAX_VALUE;
                for (Map.Entry<Integer, PointF> entry : mPoints.entrySet()) {
                    double distance = Math.hypot(entry.getValue().x - x, entry.getValue().y - y);
                    if (distance < nearest) {
                        nearest = distance;
                        mActive = entry.getKey();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mActive >= 0) {
                    // Moves the stored PointF in place, which the map returned by getPoints
                    // shares.
                    mPoints.get(mActive).set(x, y);
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                mActive = -1;
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the move and up events that follow are delivered
        // here.
        return true;
    }
}
