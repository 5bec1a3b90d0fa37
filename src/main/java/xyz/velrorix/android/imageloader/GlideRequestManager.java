/*
 * Glide RequestManager subclass that hands out GlideRequestBuilder instances and keeps its default
 * options as GlideRequestOptions. The base helpers asBitmap, asGif, asDrawable and load reach
 * as(Class), which this class routes to asType. As a result the builders they return are
 * GlideRequestBuilders, and the narrowing casts in this class hold. Overridden base methods
 * forward to named twins that call super, which keeps the base behavior without recursion.
 */
package xyz.velrorix.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public class GlideRequestManager extends RequestManager {
    @Override
    public RequestBuilder load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder as(Class cls) {
        return asType(cls);
    }

    @Override
    public RequestBuilder load(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public RequestBuilder load(String str) {
        return loadString(str);
    }

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceType) {
        // The only place in this code that creates a GlideRequestBuilder; the builder keeps this
        // manager, so its loads follow this manager's lifecycle.
        return new GlideRequestBuilder<ResourceType>(glide,  this,  resourceType,  context);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> loadString(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    public GlideRequestBuilder<Drawable> loadUri(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    public GlideRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options that are not GlideRequestOptions are copied into a fresh one through
        // applyOptions. The defaults that builders start from are then of this type, so their set
        // methods can take the instanceof branch.
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions((RequestOptions) (new GlideRequestOptions()).applyOptions(options));
        }
    }
}
