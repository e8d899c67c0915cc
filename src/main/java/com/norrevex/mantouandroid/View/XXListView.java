/*
 * Gives outside callers access to XListView's no-more-top state, which keeps the header open with
 * no-more text after a pull finds nothing older.
 */
package com.norrevex.mantouandroid.View;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天式列表：下拉（onRefresh）加载更早的数据并插入顶部，
 * 没有更早的数据时在顶部显示“没有更多了”（下次下拉刷新时清除）。
 */
public class XXListView extends XListView {

    public XXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 顶部无更多（更早的）数据
     */
    public void loadNoMoreDataTop() {
        showNoMoreTop();
    }
}
