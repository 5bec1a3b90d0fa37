/*
 * Glide transformation that center-crops to the target size and then rounds the corners by
 * roundingRadius pixels. The radius is part of its identity: equals, hashCode and the disk cache
 * key all include it. Different radii therefore get separate cache entries.
 */
package xyz.velrorix.android.imageloader.transformation;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 居中裁剪后加圆角
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private static final String ID = "xyz.velrorix.android.imageloader.transformation.RoundedCornersTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Corner radius in pixels, applied to the already cropped bitmap.
     */
    private final int roundingRadius;

    public RoundedCornersTransformation(int roundingRadius) {
        this.roundingRadius = roundingRadius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping comes first, so the corners are rounded on the output size and not on the
        // source image.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, roundingRadius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is appended as 4 big-endian bytes. For example, 16 adds 00 00 00 10, which
        // keeps keys for different radii apart.
        messageDigest.update(ByteBuffer.allocate(4).putInt(roundingRadius).array());
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal only when their radii match, in line with the cache key.
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).roundingRadius == roundingRadius;
    }

    @Override
    public int hashCode() {
        // For example, radius 8 gives ID.hashCode()*31+8. Int overflow simply wraps.
        return ID.hashCode() * 31 + roundingRadius;
    }
}
