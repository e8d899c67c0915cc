/*
 * Shows a small count or dot over another view by placing this TextView at the target's top-right
 * corner. setTargetView first detaches the badge from any earlier parent. It then adds the badge
 * to the target's RelativeLayout with alignment rules, joins a wrapper already made for that
 * target, or swaps the target for a new wrapper holding both. Margins set before attaching are
 * carried into whichever layout params the chosen branch creates. setBadgeCount and setBadgePoint
 * only change text, size and visibility.
 */
package com.norrevex.mantouandroid.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 角标：附着在目标View的右上角，可显示红点（setBadgePoint）或数字（setBadgeCount，0时隐藏）。
 * setTargetView把目标在父布局中替换为一个FrameLayout（目标+角标），父布局为RelativeLayout时
 * 为了不破坏兄弟View对目标id的相对规则，直接把角标加到该RelativeLayout并对齐目标的右上角。
 */
public class BadgeView extends TextView {

    private final float mDensity;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        // At density 1.5 these give 6 px side padding and a 24 px minimum square; the 8dp corner
        // radius is half that minimum height, so a one-digit badge is a circle and longer text a
        // pill.
        int padH = dp(4);
        setPadding(padH, 0, padH, 0);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        setBackgroundRound(dp(8));
        // Top-right FrameLayout params are the default, so setBadgeMargin works before attaching
        // and setTargetView can read those margins back.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * 将角标附着到目标View上，目标必须已有父布局
     */
    public void setTargetView(View target) {
        ViewParent oldParent = getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(this);
        }
        // A null or parentless target leaves the badge detached, since it was already removed from
        // its old parent above.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        ViewGroup.LayoutParams current = getLayoutParams();
        int[] margins = current instanceof ViewGroup.MarginLayoutParams ? new int[] {
                ((ViewGroup.MarginLayoutParams) current).leftMargin,
                ((ViewGroup.MarginLayoutParams) current).topMargin,
                ((ViewGroup.MarginLayoutParams) current).rightMargin,
                ((ViewGroup.MarginLayoutParams) current).bottomMargin } : new int[4];

        // The alignment rules need the target's id; a target without one in a RelativeLayout goes
        // to the wrapping branch instead.
        if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_TOP, target.getId());
            lp.addRule(RelativeLayout.ALIGN_RIGHT, target.getId());
            lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
            parent.addView(this, lp);
        } else if (parent instanceof BadgeContainer) {
            // 目标已被其他角标包裹过，直接加入同一个容器
            parent.addView(this, frameParams(margins));
        } else {
            // The wrapper takes the target's index and layout params, so it occupies the target's
            // slot in the parent, and the target then fills the wrapper.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            BadgeContainer container = new BadgeContainer(getContext());
            parent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, frameParams(margins));
        }
    }

    /**
     * 红点模式：不显示数字的小圆点
     */
    public void setBadgePoint() {
        setText("");
        setPadding(0, 0, 0, 0);
        // The minimums are cleared so the 16dp minimums from the constructor do not override the
        // fixed 8dp size.
        setMinWidth(0);
        setMinHeight(0);
        setWidth(dp(8));
        setHeight(dp(8));
        setBackgroundRound(dp(4));
    }

    /**
     * 角标在容器中的外边距（像素）
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only margin-capable params are updated; every branch of setTargetView and the
        // constructor set params of that kind.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            setLayoutParams(lp);
        }
    }

    /**
     * 显示数字，0及以下时隐藏，超过99显示99+
     */
    public void setBadgeCount(int count) {
        // For example 5 shows "5" and 150 shows "99+"; 0 or a negative count still sets the text
        // but hides the badge with GONE.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private FrameLayout.LayoutParams frameParams(int[] margins) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return lp;
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundRound(int radius) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFF3B30);
        bg.setCornerRadius(radius);
        setBackgroundDrawable(bg);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 = 5.
        return (int) (value * mDensity + 0.5f);
    }

    /** 包裹目标与角标的容器 */
    private static class BadgeContainer extends FrameLayout {
        /**
         * A distinct type so that a second badge on the same target recognises the existing
         * wrapper instead of nesting another one.
         */
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
