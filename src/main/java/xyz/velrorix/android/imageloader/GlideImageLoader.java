/*
 * Glide-backed ImageLoader that turns a URL string into a request for an ImageView. Each method
 * gets a GlideRequestManager from GlideApp, loads the string and sets a disk cache strategy. It
 * then layers a placeholder, error image, transition or shape transformation before into() starts
 * the load. The placeholder id doubles as the error image, so a failed load leaves the placeholder
 * showing. The circle and rounded helpers start from buildOptions and add one transformation.
 */
package xyz.velrorix.android.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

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
                .setDiskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    @Override
    public void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeResId) {
        GlideApp.with(context)
                .loadString(url)
                .setDiskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .applyTransition(new DrawableTransitionOptions().crossFade(200))
                .setPlaceholder(placeResId)
                .setErrorResource(placeResId)
                .into(imageView);
    }

    public RequestOptions buildOptions(int placeholderResId, int errorResId) {
        // Each call starts from a fresh RequestOptions, so the result carries only these two
        // images plus whatever the caller adds.
        return new RequestOptions().placeholder(placeholderResId).error(errorResId);
    }

    public RequestOptions buildCircleOptions(int placeholderResId, int errorResId) {
        return buildOptions(placeholderResId, errorResId).transform(new CircleCropTransformation());
    }

    public RequestOptions buildRoundedOptions(int placeholderResId, int errorResId, int roundingRadius) {
        return buildOptions(placeholderResId, errorResId).transform(new RoundedCornersTransformation(roundingRadius));
    }

    @Override
    public void loadCircleImage(Context context, String url, ImageView imageView, int placeholderResId) {
        GlideApp.with(context)
                .loadString(url)
                .setDiskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .applyRequestOptions(buildCircleOptions(placeholderResId, placeholderResId))
                .into(imageView);
    }

    @Override
    public void loadRoundedImage(Context context, String url, ImageView imageView, int placeholderResId, int roundingRadius) {
        GlideApp.with(context)
                .loadString(url)
                .setDiskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .applyRequestOptions(buildRoundedOptions(placeholderResId, placeholderResId, roundingRadius))
                .into(imageView);
    }

    @Override
    public void loadRoundedImage(Fragment fragment, String url, ImageView imageView, int placeholderResId, int roundingRadius) {
        // Tying the request to the fragment lets Glide pause and clear it with the fragment's
        // lifecycle. Unlike the Context overload, it caches only the fetched source data (DATA),
        // not transformed results.
        GlideApp.with(fragment)
                .loadString(url)
                .setDiskCacheStrategy(DiskCacheStrategy.DATA)
                .applyRequestOptions(buildRoundedOptions(placeholderResId, placeholderResId, roundingRadius))
                .into(imageView);
    }
}
