/*
 * Draws an icon above a centered text label and cross-fades both between a normal and a selected
 * color by the value given to setIconAlpha. The constructor reads size, selected color, icon and
 * text from standard attributes. onMeasure sizes the view to the icon plus gap plus one text line.
 * onDraw paints the icon once per color with complementary alpha and colors the text with a blend
 * of the two.
 */
package com.norrevex.mantouandroid.View;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 底部导航的图标+文字，setIconAlpha(0..1)在普通色和选中色之间渐变（ViewPager滑动时逐帧调用）。
 * 从标准属性读取：android:text（文字）、android:src（图标，可选，没有则画一个圆角方块）、
 * android:textSize、android:textColor（选中色，可选）。
 */
public class MTIconTextView extends View {

    // obtainStyledAttributes要求属性id升序
    private static final int[] ATTRS = { android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.src, android.R.attr.text };

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF1AAD19;

    /**
     * Only the selected color can come from attributes; the normal color stays at its constant.
     */
    private int mColorNormal = COLOR_NORMAL;
    private int mColorSelected = COLOR_SELECTED;
    private CharSequence mText = "";
    private Drawable mIcon;
    /**
     * Selection fraction, clamped to 0..1 by setIconAlpha and read on every draw.
     */
    private float mAlpha;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mIconRect = new RectF();
    private final int mIconSize;
    private final int mGap;

    public MTIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mIconSize = (int) (24 * density + 0.5f);
        mGap = (int) (3 * density + 0.5f);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            // Indexes 0 to 3 below follow the order of ATTRS.
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            textSize = a.getDimension(0, textSize);
            ColorStateList colors = a.getColorStateList(1);
            if (colors != null) {
                // Only the default color of the color state list is used.
                mColorSelected = colors.getDefaultColor();
            }
            mIcon = a.getDrawable(2);
            CharSequence text = a.getText(3);
            if (text != null) {
                mText = text;
            }
            a.recycle();
        }
        if (mIcon != null) {
            // Mutating gives this view its own drawable state, so the color filter and alpha set
            // while drawing do not change other users of the same resource.
            mIcon = mIcon.mutate();
        }
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置选中程度：0为普通色，1为选中色
     */
    public void setIconAlpha(float alpha) {
        mAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Text height is the full font extent, descent minus the negative ascent, rounded up.
        int textH = (int) Math.ceil(fm.descent - fm.ascent);
        int textW = (int) Math.ceil(mTextPaint.measureText(mText, 0, mText.length()));
        int w = Math.max(textW, mIconSize) + getPaddingLeft() + getPaddingRight();
        int h = mIconSize + mGap + textH + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textH = fm.descent - fm.ascent;
        float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        // 图标尽量为默认大小，空间不够时缩小；图标+文字整体垂直居中
        float iconSize = Math.max(0, Math.min(mIconSize, Math.min(contentW, contentH - mGap - textH)));
        // Example: content 40 by 50 px, a 3 px gap and 16 px text leave 31 px, so the 24 px icon
        // fits and top is padding + (50 - 24 - 3 - 16) / 2 = padding + 3.5; with 35 px of content
        // height the icon shrinks to 16 px.
        float top = getPaddingTop() + (contentH - iconSize - mGap - textH) / 2f;
        float cx = getPaddingLeft() + contentW / 2f;
        mIconRect.set(cx - iconSize / 2f, top, cx + iconSize / 2f, top + iconSize);

        // 先画普通色，再以alpha叠加选中色
        drawIcon(canvas, mColorNormal, 1f - mAlpha);
        // At alpha 0.25 with opaque colors the normal pass uses 255 × 0.75 + 0.5, truncated to
        // 191, and the selected pass 64, so the two colors cross-fade instead of both showing at
        // full strength.
        drawIcon(canvas, mColorSelected, mAlpha);

        mTextPaint.setColor(blend(mColorNormal, mColorSelected, mAlpha));
        // The baseline sits the ascent below the gap, so the top of the text line starts right
        // under the icon.
        canvas.drawText(mText, 0, mText.length(), cx, mIconRect.bottom + mGap - fm.ascent, mTextPaint);
    }

    private void drawIcon(Canvas canvas, int color, float alpha) {
        int a = (int) (Color.alpha(color) * alpha + 0.5f);
        // Passes whose alpha rounds to zero are skipped, so at alpha 0 or 1 only one pass draws.
        if (a <= 0) {
            return;
        }
        if (mIcon != null) {
            mIcon.setBounds((int) mIconRect.left, (int) mIconRect.top, (int) mIconRect.right,
                    (int) mIconRect.bottom);
            // SRC_IN keeps the icon's shape and replaces its colors with the pass color.
            mIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            mIcon.setAlpha(a);
            mIcon.draw(canvas);
        } else {
            mShapePaint.setColor(color);
            mShapePaint.setAlpha(a);
            // Without an icon a rounded square is drawn, with a corner radius of a quarter of its
            // side, 6 px for a 24 px icon.
            float r = mIconRect.width() / 4f;
            canvas.drawRoundRect(mIconRect, r, r, mShapePaint);
        }
    }

    /**
     * Linear per-channel interpolation truncated to int: halfway from 0 to 255 gives 127.
     */
    private static int blend(int from, int to, float t) {
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
