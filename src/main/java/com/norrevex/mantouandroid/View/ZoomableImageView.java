/*
 * An ImageView that draws its drawable through its own Matrix. fitImage computes mBaseScale, the
 * scale that fits the whole drawable centered in the padded area, and reruns whenever the image or
 * view size changes. Pinch and double tap go through zoomBy, which scales relative to that base
 * and clamps between 1x and MAX_SCALE. Each matrix change passes through fixTranslation before
 * setImageMatrix. Touch events reach the scale detector first and reach the gesture detector only
 * when no pinch is running.
 */
package com.norrevex.mantouandroid.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动（基于Matrix）。
 * 单击回调OnImageTouchedListener；长按调用performLongClick，因此上下文菜单照常弹出。
 * 未放大时不拦截横向滑动，所在的ViewPager可以正常翻页。
 */
public class ZoomableImageView extends ImageView {

    /**
     * Both limits are relative to the fitted scale, not absolute matrix scale.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array reused by getRelativeScale to read the matrix without allocating.
     */
    private final float[] mValues = new float[9];
    private final RectF mRect = new RectF();
    /**
     * Scale of the fitted image; getRelativeScale divides by it, so 1 means fully fitted.
     */
    private float mBaseScale = 1f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnImageTouchedListener mImageTouchedListener;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix takes effect only with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is per event, for example 1.05 for a slight spread; zoomBy clamps the
                // accumulated result.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report taps, scrolls and long
                // presses for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin treats float drift near the fitted scale as not zoomed.
                if (getRelativeScale() > 1.01f) {
                    fitImage();
                } else {
                    // From fitted, doubles the scale around the tap point, so the point under the
                    // finger stays in place while the image grows.
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getRelativeScale() > 1.01f) {
                    // Scroll distances point opposite to the finger motion, so they are negated to
                    // move the image with the finger; fixTranslation then stops it at the edges.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                    return true;
                }
                // Not zoomed: the drag is left unhandled.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnImageTouchedListener(OnImageTouchedListener listener) {
        mImageTouchedListener = listener;
    }

    /**
     * 单击（包括程序调用performClick）回调onImageTouched
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mImageTouchedListener != null) {
            mImageTouchedListener.onImageTouched();
            // With a listener set, the click reports handled even if no OnClickListener ran.
            return true;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector is skipped, so finger movement is not also read as a
        // drag or tap.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // 放大或多指时自己处理拖动，否则让ViewPager可以翻页
        ViewParent parent = getParent();
        if (parent != null) {
            // Recomputed on every event, so once the image is back at fitted scale the parent may
            // intercept swipes again.
            parent.requestDisallowInterceptTouchEvent(
                    event.getPointerCount() > 1 || getRelativeScale() > 1.01f);
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new image resets zoom to the fitted, centered layout.
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the size is 0 and fitImage returns early, so this call does the fit once
        // the real size is known.
        fitImage();
    }

    /**
     * 缩放只能通过Matrix进行，忽略其他scaleType（如图片加载监听器设置的CENTER_CROP）
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * 图片完整显示并居中
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // 构造过程中（父类设置src时）字段尚未初始化
        if (mMatrix == null || d == null) {
            return;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // A view size of 0 or a drawable without an intrinsic size, such as a color with -1,
        // leaves the matrix unchanged.
        if (vw <= 0 || vh <= 0 || dw <= 0 || dh <= 0) {
            return;
        }
        // Example: a 1000x500 image in a 500x500 area gives min(0.5, 1.0) = 0.5, drawn at 500x250
        // and shifted down by (500 - 250) / 2 = 125.
        mBaseScale = Math.min((float) vw / dw, (float) vh / dh);
        mMatrix.setScale(mBaseScale, mBaseScale);
        mMatrix.postTranslate((vw - dw * mBaseScale) / 2f, (vh - dh * mBaseScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float current = getRelativeScale();
        // Example: at relative scale 3 a pinch factor of 2 targets 6, clamped to 4, so the matrix
        // is scaled by 4/3 around the focus point.
        float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
        float f = target / current;
        mMatrix.postScale(f, f, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /**
     * 当前缩放相对于完整显示时的倍数
     */
    private float getRelativeScale() {
        if (mMatrix == null) {
            return 1f;
        }
        mMatrix.getValues(mValues);
        // Scale X equals the absolute scale because the matrix is only ever scaled and translated,
        // never rotated or skewed.
        return mValues[Matrix.MSCALE_X] / mBaseScale;
    }

    /**
     * 图片比视图小的方向居中，比视图大的方向不留空白
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable bounds through the matrix to get where the image currently lies in the
        // view.
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mMatrix.postTranslate(offset(mRect.left, mRect.right, vw), offset(mRect.top, mRect.bottom, vh));
    }

    /**
     * Shift for one axis: an image 400 wide in 500 starting at 30 gets (500 - 400) / 2 - 30 = 20;
     * one 800 wide starting at 50 gets -50 to close the gap at the start.
     */
    private static float offset(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        // The image already covers this axis with no gap, so no shift is needed.
        return 0;
    }
}
