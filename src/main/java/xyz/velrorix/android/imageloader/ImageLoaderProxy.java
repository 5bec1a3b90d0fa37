/*
 * Process-wide singleton ImageLoader that forwards every call to a delegate, which its private
 * constructor sets to a GlideImageLoader. Callers reach it through getInstance(), and the
 * constructor is the only line here that names the Glide implementation.
 */
package xyz.velrorix.android.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public class ImageLoaderProxy implements ImageLoader {
    /**
     * volatile makes the fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile ImageLoaderProxy instance;
    private ImageLoader delegate;

    private ImageLoaderProxy() {
        delegate = new GlideImageLoader();
    }

    public static ImageLoaderProxy getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ImageLoaderProxy.class) {
                if (instance == null) {
                    instance = new ImageLoaderProxy();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (delegate != null) {
            delegate.loadImage(context, url, imageView);
        }
    }

    @Override
    public void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {
        if (delegate != null) {
            delegate.loadImageWithPlaceholder(context, url, imageView, placeholderResId);
        }
    }

    @Override
    public void loadCircleImage(Context context, String url, ImageView imageView, int placeholderResId) {
        if (delegate != null) {
            delegate.loadCircleImage(context, url, imageView, placeholderResId);
        }
    }

    @Override
    public void loadRoundedImage(Context context, String url, ImageView imageView, int placeholderResId, int radius) {
        if (delegate != null) {
            delegate.loadRoundedImage(context, url, imageView, placeholderResId, radius);
        }
    }

    @Override
    public void loadRoundedImage(Fragment fragment, String url, ImageView imageView, int placeholderResId, int radius) {
        if (delegate != null) {
            delegate.loadRoundedImage(fragment, url, imageView, placeholderResId, radius);
        }
    }
}
