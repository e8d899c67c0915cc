package com.norrevex.mantouandroid.View;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字角标（赞数、回复数），与BadgeView同一实现：setTargetView + setBadgeCount（0时隐藏）。
 */
public class MTBadgeView extends BadgeView {

    public MTBadgeView(Context context) {
        super(context);
    }

    public MTBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
