/*
 * Holds one Volley request queue and one image loader for the whole process, built by the first
 * init call and handed out by getInstance. The queue pairs a disk cache under the app cache
 * directory with a HurlStack network and is started in the constructor. The image loader sends its
 * requests through that same queue and keeps decoded bitmaps in an in-memory LRU map keyed by URL.
 * getInstance returns null until init has run.
 */
package com.norrevex.mantouandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * 联网框架: Volley 的 RequestQueue 与 ImageLoader 单例, 在 MTApplication.onCreate 中初始化
 */
public class MTNetEngine {

    private static MTNetEngine sInstance;

    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private MTNetEngine(Context context) {
        // 与 Volley.newRequestQueue 相同 (HurlStack + 磁盘缓存), 但不引用已移除的 Apache HttpClient
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
        // 内存图片缓存, 最多占用可用内存的 1/8
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // The limit is in bytes because sizeOf reports each bitmap's byte count; with a 256 MB
        // heap limit the map holds 32 MB of bitmaps before evicting the least recently used.
        final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmapCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmapCache.put(url, bitmap);
            }
        });
    }

    /**
     * 初始化联网框架, 重复调用时保留已有实例
     */
    public static synchronized void init(Context context) {
        // Only the first call builds the engine; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new MTNetEngine(context);
        }
    }

    public static MTNetEngine getInstance() {
        return sInstance;
    }

    /**
     * 设置 tag 后加入请求队列
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets queued requests be matched later, for example by
        // RequestQueue.cancelAll(tag).
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * 清空 http/https 请求缓存
     */
    public boolean clearRequestCache() {
        Cache cache = mRequestQueue.getCache();
        if (cache == null) {
            return false;
        }
        cache.clear();
        return true;
    }
}
