package xyz.velrorix.android.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.a.a.d.b.i;
import com.a.a.h.e;

import xyz.velrorix.android.imageloader.transformation.CircleCropTransformation;
import xyz.velrorix.android.imageloader.transformation.RoundedCornersTransformation;

public class GlideImageLoader implements ImageLoader {
    private long lastLoadTime = 0;
    private long lastErrorTime = 0;
    private boolean debugEnabled = false;

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context)
                .loadString(url)
                .setDiskCacheStrategy(i.e)
                .a(imageView);
    }

    @Override
    public void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeResId) {
        GlideApp.with(context)
                .loadString(url)
                .setDiskCacheStrategy(i.e)
                .applyTransition(new com.a.a.d.d.c.c_2().a(200))
                .setPlaceholder(placeResId)
                .setErrorResource(placeResId)
                .a(imageView);
    }

    public e buildOptions(int placeholderResId, int errorResId) {
        return new e().a(placeholderResId).b(errorResId);
    }

    public e buildCircleOptions(int placeholderResId, int errorResId) {
        return buildOptions(placeholderResId, errorResId).b(new CircleCropTransformation());
    }

    public e buildRoundedOptions(int placeholderResId, int errorResId, int roundingRadius) {
        return buildOptions(placeholderResId, errorResId).b(new RoundedCornersTransformation(roundingRadius));
    }

    @Override
    public void loadCircleImage(Context context, String url, ImageView imageView, int placeholderResId) {
        GlideApp.with(context)
                .loadString(url)
                .setDiskCacheStrategy(i.e)
                .applyRequestOptions(buildCircleOptions(placeholderResId, placeholderResId))
                .a(imageView);
    }

    @Override
    public void loadRoundedImage(Context context, String url, ImageView imageView, int placeholderResId, int roundingRadius) {
        GlideApp.with(context)
                .loadString(url)
                .setDiskCacheStrategy(i.e)
                .applyRequestOptions(buildRoundedOptions(placeholderResId, placeholderResId, roundingRadius))
                .a(imageView);
    }

    @Override
    public void loadRoundedImage(Fragment fragment, String url, ImageView imageView, int placeholderResId, int roundingRadius) {
        GlideApp.with(fragment)
                .loadString(url)
                .setDiskCacheStrategy(i.c)
                .applyRequestOptions(buildRoundedOptions(placeholderResId, placeholderResId, roundingRadius))
                .a(imageView);
    }
}
