/*
 * Draws the image normally on an offscreen layer, then erases everything outside a circle centered
 * in the padded content area.
 */
package com.norrevex.mantouandroid.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按ImageView自身的scaleType（如CENTER_CROP）绘制图片，再把圆以外的部分擦掉。
 * 对任何Drawable都有效，包括图片加载器设置的Bitmap。
 */
public class MTCircleImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public MTCircleImageView(Context context) {
        this(context, null);
    }

    public MTCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_OUT erases destination pixels wherever the path is drawn, and the inverse fill makes
        // the path cover everything outside the circle.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With no drawable or no size there is nothing to clip, so the plain drawing is used.
        if (getDrawable() == null || w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentW = w - left - getPaddingRight();
        int contentH = h - top - getPaddingBottom();
        // The smaller side sets the radius: content of 100 by 80 px gives a 40 px circle centered
        // at (50, 40) plus the left and top padding.
        float radius = Math.min(contentW, contentH) / 2f;

        // 在独立图层上画图片，再用反向填充的圆把圆外清除
        int layer = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        mPath.reset();
        mPath.addCircle(left + contentW / 2f, top + contentH / 2f, radius, Path.Direction.CW);
        canvas.drawPath(mPath, mMaskPaint);
        canvas.restoreToCount(layer);
    }
}
