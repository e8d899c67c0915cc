/*
 * Caches one inflated list row and its child views. get reuses the holder stored in a recycled
 * row's tag or inflates a new row, and getView finds each child id once and then serves it from a
 * SparseArray.
 */
package com.norrevex.mantouandroid.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用 Adapter 的 ViewHolder: 保存条目的根 View, 按 id 缓存子控件
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // The parent is passed so the row gets that parent's layout params, but attachToRoot is
        // false, which leaves attaching to the list.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder in the row's tag is what lets get recover it when the list hands the
        // row back.
        mConvertView.setTag(this);
    }

    /**
     * 复用 convertView 中的 ViewHolder, 没有时新建
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view tagged with anything other than a holder is ignored, and a new row is
        // inflated in its place.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layoutId);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
