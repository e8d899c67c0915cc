/*
 * Binds image paths into item views with a tap-to-toggle selection. Selected paths are kept in
 * mSelImg, and each bind resets the item to its default image and unselected look before
 * reapplying the stored state, so a recycled view never shows another path's selection. After
 * every toggle the optional listener is notified, and callers read mSelImg for the current choice.
 * Any notifyDataSetChanged call empties the selection.
 */
package com.norrevex.mantouandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.utils.MTImageLoader;
import com.norrevex.mantouandroid.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection is tracked by path in mSelImg, so duplicate paths in the list share one selected
 * state.
 */
public class MTImageAdapter extends CommonAdapter<String> {
    private OnSelectImageListener mImageListener;//接口
    /**
     * A translucent black overlay applied to a selected image to darken it.
     */
    private final String COLOR = "#77000000";
    /**
     * Public and changed in place by the click handler and by notifyDataSetChanged; callers should
     * read it, not keep a copy.
     */
    public ArrayList<String> mSelImg = new ArrayList<>();
    /**
     * 需要传入加载的list数据
     */
    public MTImageAdapter(Context context, List<String> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
        // Only obtains the shared loader instance here, so it already exists when the first item
        // is bound.
        MTImageLoader.getInstance();
    }

    @Override
    public void getViewItem(ViewHolder holder, final String path) {

        final ImageView imgPic = (ImageView) holder.getView(R.id.imgupItemImageView);
        final ImageView imgSel = (ImageView) holder.getView(R.id.imgupItemSelect);
        imgPic.setImageResource(R.drawable.default_photo);//重置ImageView，防止闪烁
        imgPic.setColorFilter(null);
        // Loading starts after the placeholder and the cleared filter are set, so the placeholder
        // is what shows until the path's image arrives.
        MTImageLoader.getInstance().loadImage(path, imgPic);
        imgSel.setImageResource(R.drawable.picture_unselected);
        //当前imgPic是否选中，选中的状态要保存
        if (mSelImg.contains(path)) {
            imgPic.setColorFilter(Color.parseColor(COLOR));
            imgSel.setImageResource(R.drawable.pictures_selected);
        }
        //设置每个条目的点击监听
        imgSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelImg.contains(path)) {
                    // Removes the first matching entry; since a path is added only when it is
                    // absent, a path appears at most once.
                    mSelImg.remove(path);
                    //现在取消了选择
                    imgPic.setColorFilter(null);
                    //设置成未选中
                    imgSel.setImageResource(R.drawable.picture_unselected);
                } else {
                    //现在选中了图片
                    mSelImg.add(path); //将选中的图片设置成选中
                    imgPic.setColorFilter(Color.parseColor(COLOR)); //使选中的图片颜色变暗
                    imgSel.setImageResource(R.drawable.pictures_selected);
                }
                // Fires on both select and deselect, so the listener must read mSelImg to learn
                // the new state.
                if (mImageListener != null) {
                    mImageListener.clickImage();
                }
            }
        });
    }

    /**
     * 给图片选中的监听
     */
    public interface OnSelectImageListener {
        void clickImage();
    }

    public void setSelectImageListener(OnSelectImageListener listener) {
        mImageListener = listener;
    }

    /**
     * 重写的notifyDataSetChanged方法，数据源改变的时候会让选中的图片消失
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Every call clears the selection, including one made only to refresh the display.
        mSelImg.clear();//清空选中的图片列表

    }

}
