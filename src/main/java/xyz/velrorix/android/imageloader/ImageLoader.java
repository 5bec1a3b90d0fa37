/*
 * Interface the app calls to show a remote image in an ImageView; ImageLoaderProxy forwards to
 * GlideImageLoader, which implements it.
 */
package xyz.velrorix.android.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

/**
 * Image loading facade.
 */

public interface ImageLoader {
    void loadImage(Context context, String url, ImageView imageView);
    void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId);
    void loadCircleImage(Context context, String url, ImageView imageView, int placeholderResId);
    void loadRoundedImage(Context context, String url, ImageView imageView, int placeholderResId, int roundingRadius);
    /**
     * This overload scopes the load to a fragment instead of a Context.
     */
    void loadRoundedImage(Fragment context, String url, ImageView imageView, int placeholderResId, int roundingRadius);
}
