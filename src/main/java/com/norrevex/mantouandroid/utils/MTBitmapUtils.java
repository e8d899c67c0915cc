/*
 * Decodes a local image at a reduced size, optionally turns it upright from its EXIF orientation,
 * and compresses it to JPEG until the output fits a byte limit. resizeImgBySize drives the flow
 * and calls getExifDegree and rotate. Every failure path returns an empty array, and each bitmap
 * is recycled once a new one replaces it.
 */
package com.norrevex.mantouandroid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 */
public final class MTBitmapUtils {

    private static final String TAG = MTBitmapUtils.class.getSimpleName();
    // 解码时长边的上限, 防止大图占用过多内存
    private static final int MAX_SIDE = 1600;
    /**
     * The lowest JPEG quality tried before the image is shrunk instead.
     */
    private static final int MIN_QUALITY = 30;

    private MTBitmapUtils() {
    }

    /**
     * 把本地图片压缩成不超过 maxBytes 的 JPEG 数据, 失败时返回空数组 (不返回 null)
     *
     * @param isRotate true: 按 EXIF 方向信息把图片转正
     */
    public static byte[] resizeImgBySize(String path, int maxBytes, boolean isRotate) {
        if (path == null || maxBytes <= 0) {
            return new byte[0];
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // A file that can't be read or isn't an image leaves the reported bounds at zero or below.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            MTLog.error(TAG, "resizeImgBySize | cannot decode " + path);
            return new byte[0];
        }
        int sample = 1;
        // Doubles the sample until the longest side fits within MAX_SIDE. Example: for 4000x3000,
        // 4000 and 4000/2=2000 are above 1600, then 4000/4=1000 stops the loop at 4, so about
        // 1000x750 is decoded.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            // Only the decode is guarded against running out of memory; the null result then gives
            // an empty array.
            bitmap = null;
        }
        if (bitmap == null) {
            return new byte[0];
        }
        if (isRotate) {
            bitmap = rotate(bitmap, getExifDegree(path));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            // 先降低质量, 仍然太大时再缩小尺寸
            for (int quality = 90; quality >= MIN_QUALITY; quality -= 10) {
                // Tries quality 90, 80 and so on down to 30, seven passes, clearing the buffer
                // each time; the first output that fits is returned.
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxBytes) {
                    bitmap.recycle();
                    return out.toByteArray();
                }
            }
            // When even quality 30 is too big, both sides shrink to three quarters (1000x750
            // becomes 750x562) and the quality passes run again. Integer division makes each side
            // strictly smaller, so the loop ends at the latest when a side reaches 0.
            int w = bitmap.getWidth() * 3 / 4;
            int h = bitmap.getHeight() * 3 / 4;
            if (w < 1 || h < 1) {
                bitmap.recycle();
                return new byte[0];
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            // The scaler may return the same instance, which must not be recycled while still in
            // use.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
    }

    private static int getExifDegree(String path) {
        try {
            // Only the three plain rotations map to degrees; mirrored or unknown orientations and
            // read errors give 0, which leaves the image as decoded.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the rotated pixels; the original is recycled only when a new bitmap
        // was actually created.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
