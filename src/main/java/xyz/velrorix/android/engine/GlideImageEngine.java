/*
 * Adapts Glide to Matisse's ImageEngine so the picker loads media by Uri. Thumbnails are square
 * requests of resize by resize pixels, center-cropped, with the picker's placeholder shown until
 * decoding ends. Full images are fitted inside resizeX by resizeY at high priority, so they are
 * served ahead of queued thumbnails.
 */
package xyz.velrorix.android.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideImageEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, final int resize, final Drawable placeholder, final ImageView imageView, final Uri uri) {
        // With a resize of 200, the bitmap is decoded for a 200 by 200 target and then cropped to
        // fill it.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, final int resize, final Drawable placeholder, final ImageView imageView, final Uri uri) {
        // asBitmap makes Glide decode a GIF as a still bitmap, so grid cells don't animate; the
        // other options match loadThumbnail.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadImage(final Context context, final int resizeX, final int resizeY, final ImageView imageView, final Uri imageUri) {
        Glide.with(context).load(imageUri)
                .apply(new RequestOptions()
                        .override(resizeX,resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter())
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri imageUri) {
        // asGif keeps the image animated in the preview, where loadGifThumbnail showed a still
        // bitmap.
        Glide.with(context)
                .asGif()
                .load(imageUri)
                .apply(new RequestOptions()
                        .override(resizeX,resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter())
                .into(imageView);
    }


}
