/*
 * Loads local image files into ImageViews at a chosen size, shared through one process-wide
 * instance from getInstance. loadImage first works out a target width and height, then looks in an
 * LruCache keyed by path plus size. On a miss it decodes on a two-thread pool and posts the bitmap
 * back to the main thread through a main-looper Handler. The ImageView tag always holds the last
 * requested path, and a late result is shown only while that tag still matches.
 */
package com.norrevex.mantouandroid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载类: 后台线程按目标尺寸解码, 主线程显示.
 * ImageView 以图片路径作 tag, 列表复用后旧的加载结果不会覆盖新的图片.
 */
public class MTImageLoader {

    private static MTImageLoader sInstance;

    private final LruCache<String, Bitmap> mCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MTImageLoader() {
        // The budget is one eighth of the heap limit, in bytes, because sizeOf reports each
        // bitmap's byte count. For example, a 256 MB heap gives 32 MB of cached bitmaps before the
        // least recently used ones are evicted.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * The method is synchronized so that two threads calling it for the first time still create
     * only one instance.
     */
    public static synchronized MTImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new MTImageLoader();
        }
        return sInstance;
    }

    /**
     * 按控件大小加载; 控件尚未测量时按屏幕宽度的 1/3 (缩略图网格) 解码
     */
    public void loadImage(String path, ImageView imageView) {
        int w = imageView.getWidth();
        int h = imageView.getHeight();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Before layout, getWidth and getHeight return 0, so the layout params are tried next.
        // MATCH_PARENT and WRAP_CONTENT are negative, so they also fall through to the
        // screen-based side. On a 1080 px wide screen that side is 360.
        if (w <= 0 && lp != null) {
            w = lp.width;
        }
        if (h <= 0 && lp != null) {
            h = lp.height;
        }
        int side = imageView.getResources().getDisplayMetrics().widthPixels / 3;
        loadImage(path, imageView, w > 0 ? w : side, h > 0 ? h : side);
    }

    public void loadImage(final String path, final ImageView imageView, final int width, final int height) {
        // The tag is set before the empty-path return, so any pending load for an earlier path on
        // this view no longer matches and is dropped.
        imageView.setTag(path);
        if (path == null || path.length() == 0) {
            return;
        }
        // The size is part of the key, so the same file requested at two sizes is cached twice.
        final String key = path + "_" + width + "x" + height;
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Nothing stops two misses for the same key from both decoding; the later put simply
        // replaces the earlier bitmap.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, width, height);
                if (bitmap == null) {
                    return;
                }
                // The bitmap is cached before the tag check, so it is kept even when the view has
                // since moved on to another path.
                mCache.put(key, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 控件已被复用到别的图片时不再显示
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The first pass reads only the bounds, and a non-positive size means the file can't be
     * decoded. The sample is the largest power of two that keeps both halved sides at or above the
     * target. For example, 4000x3000 toward 360x360 gives sample 8 and a 500x375 bitmap, because
     * 16 would make the width 250.
     */
    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // Fresh Options clear inJustDecodeBounds, so this second pass returns real pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
