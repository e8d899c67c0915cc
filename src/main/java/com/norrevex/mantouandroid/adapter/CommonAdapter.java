/*
 * A base list adapter that keeps a list from the caller and one item layout, and leaves only the
 * binding of an item to subclasses. getView gets a ViewHolder for the row from ViewHolder.get,
 * passing the recycled convertView, then calls getViewItem with the item at that position.
 */
package com.norrevex.mantouandroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrevex.mantouandroid.utils.ViewHolder;

import java.util.List;

/**
 * 通用 Adapter: 子类只需实现 getViewItem 绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        // The list is kept by reference, not copied, so changes to the caller's list show after
        // notifyDataSetChanged.
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem has no such guard and expects a position below
        // getCount.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        getViewItem(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void getViewItem(ViewHolder holder, T item);
}
