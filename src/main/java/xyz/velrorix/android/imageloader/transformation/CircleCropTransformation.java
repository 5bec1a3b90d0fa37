/*
 * Glide bitmap transformation that cuts an image into a circle through
 * TransformationUtils.circleCrop. All instances count as the same transformation: equals accepts
 * any instance of the class, hashCode is the ID string's hash, and the disk cache key is the ID
 * bytes alone. Cached results are therefore shared no matter which instance produced them.
 */
package xyz.velrorix.android.imageloader.transformation;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 圆形裁剪 (头像)
 */
public class CircleCropTransformation extends BitmapTransformation {
    private static final String ID = "xyz.velrorix.android.imageloader.transformation.CircleCropTransformation";
    /**
     * Encoded once with Glide's key charset, so each cache-key update reuses the same bytes.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The result is sized to outWidth by outHeight, and the area outside the circle is
        // transparent.
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCropTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
