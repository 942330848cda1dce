/*
 * Shows a processed copy of a cropped bitmap in an ImageView, lets it be rotated in quarter turns,
 * and saves it as PNG. applyEffect runs the chosen ImgProc effect on a background thread,
 * reapplies the accumulated rotation, then posts back to the view to swap the shown bitmap.
 * mEffectBitmap is the one owned result: each replacement recycles the previous one, and saveImg
 * and applyAngle work on it. mEffect and mAngle carry the current effect code and rotation between
 * calls.
 */
package com.ixlazo.opencvlib.effect;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixlazo.opencvlib.ImgProc;
import com.ixlazo.opencvlib.utils.BitmapUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description: Effect/Rotate img
 */
public class DocEffector {
    /**
     * Called when applyEffect finishes or skips its work; both paths pass 0.
     */
    public interface ApplyEffectDone {
        void onApplyEffectDone(int result);
    }

    /**
     * Quarter-turn directions; the stored angle goes to BitmapUtil.rotateImage and is added to the
     * running rotation.
     */
    public enum RotateDirection {
        LEFT(-90),RIGHT(90);
        private int angle;

        RotateDirection(int angle) {
            this.angle = angle;
        }
    }

    /**
     * Effect codes 1 to 5 for applyEffect; 0 is none of them, so mEffect starting at 0 lets the
     * first call run.
     */
    public static final class ImgEffect {
        public static final byte ENHANCE_SHARPEN = 1;
        public static final byte GRAY_IMG = ENHANCE_SHARPEN + 1;
        public static final byte MAGIC_COLOR = GRAY_IMG + 1;
        public static final byte BLACK_AND_WHITE = MAGIC_COLOR + 1;
        public static final byte COLOR_ENHANCEMENT = BLACK_AND_WHITE + 1;
    }

    private Bitmap mEffectBitmap;
    /**
     * Accumulated rotation in degrees, kept at 0, 90, 180 or 270 by applyAngle.
     */
    private int mAngle;
    /**
     * Code of the effect now shown; 0 means none applied yet.
     */
    private int mEffect;

    private ImageView mTarget;
    private final String TAG = DocEffector.class.getSimpleName();

    public DocEffector(ImageView target) {
        mTarget = target;
    }

    /**
     * Rotates the shown bitmap by a quarter turn and records the turn; returns false when nothing
     * is shown.
     */
    public boolean applyAngle(RotateDirection direction) {
        if (mEffectBitmap == null || mEffectBitmap.isRecycled()) {
            return false;
        }
        int angle = direction.angle;
        Bitmap bitmap = BitmapUtil.rotateImage(mEffectBitmap, angle);
        // Skips the swap when the same bitmap comes back, because updateEffectedBitmap would
        // recycle it before showing it.
        if (bitmap != mEffectBitmap) {
            updateEffectedBitmap(bitmap);
        }
        // Wraps the angle: RIGHT from 270 gives 0, LEFT from 0 first becomes 360 and ends at 270,
        // so 0 then LEFT then RIGHT returns to 0.
        if (angle >= 0) {
            if (mAngle == 270) {
                mAngle = 0;
            } else {
                mAngle += angle;
            }
        } else {
            if (mAngle == 0) {
                mAngle = 360;
            }
            mAngle += angle;
        }
        return true;
    }

    /**
     * The effect runs on croppedBitmap, not on the shown bitmap, so switching effects never stacks
     * them; the current rotation is added afterwards.
     */
    public void applyEffect(final int effect, final Bitmap croppedBitmap, final ApplyEffectDone applyEffectDone) {
        // A repeat of the shown effect is acknowledged at once, on the caller's thread, without
        // any work.
        if (effect == mEffect) {
            applyEffectDone.onApplyEffectDone(0);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = doEffect(croppedBitmap, effect);
                // Posting to the view moves the swap, the mEffect update and the callback onto the
                // UI thread.
                mTarget.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEffectedBitmap(result);
                        mEffect = effect;
                        applyEffectDone.onApplyEffectDone(0);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns a new bitmap for the effect code, rotated by mAngle so a new effect keeps the
     * orientation chosen earlier.
     */
    private Bitmap doEffect(Bitmap  bitmap, int effect) {
        Bitmap result = null;
        switch (effect) {
            case ImgEffect.MAGIC_COLOR:
                result = ImgProc.magicColor(bitmap);
                break;
            case ImgEffect.ENHANCE_SHARPEN:
                result = ImgProc.enhanceSharpen(bitmap);
                break;
            case ImgEffect.GRAY_IMG:
                result = ImgProc.grayImg(bitmap);
                break;
            case ImgEffect.BLACK_AND_WHITE:
                result = ImgProc.blackAndWhite(bitmap);
                break;
            case ImgEffect.COLOR_ENHANCEMENT:
                result = ImgProc.colorEnhancement(bitmap);
                break;
            default:
                break;
        }

        // An unlisted code, or no bitmap from ImgProc, falls back to an immutable RGB_565 copy so
        // the caller still gets a bitmap it can own.
        if (result == null) {
            result = bitmap.copy(Bitmap.Config.RGB_565,false);
        }
        Bitmap rotated = null;
        if (mAngle != 0) {
            rotated = BitmapUtil.rotateImage(result, mAngle);
            // The unrotated intermediate is freed once the rotated copy exists.
            result.recycle();
        } else {
            rotated = result;
        }
        return rotated;
    }

    /**
     * Recycles the previous result before taking the new one and showing it.
     */
    private void updateEffectedBitmap(Bitmap bitmap) {
        releaseEffectBitmap();
        mEffectBitmap = bitmap;
        mTarget.setImageBitmap(bitmap);
    }

    private void releaseEffectBitmap() {
        if (mEffectBitmap != null && !mEffectBitmap.isRecycled()) {
            mEffectBitmap.recycle();
        }
    }

    /**
     * Writes the shown result to the given path; false when nothing is shown or the file cannot be
     * opened.
     */
    public boolean saveImg(String fileName) {
        if (mEffectBitmap == null || mEffectBitmap.isRecycled()) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fileName);
            // PNG is lossless, so the quality argument of 100 has no effect.
            mEffectBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Releases the shown result; with it gone no effect counts as applied, so the next applyEffect
     * runs whatever its code.
     */
    public void destory() {
        releaseEffectBitmap();
        mEffect = 0;
    }

}
