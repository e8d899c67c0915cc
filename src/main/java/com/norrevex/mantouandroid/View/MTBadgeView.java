/*
 * Count badge that adds only a context-only constructor to BadgeView.
 */
package com.norrevex.mantouandroid.View;

import android.content.Context;

/**
 * 数字角标（赞数、回复数），与BadgeView同一实现：setTargetView + setBadgeCount（0时隐藏）。
 */
public class MTBadgeView extends BadgeView {

    public MTBadgeView(Context context) {
        super(context);
    }
}
