/*
 * Glide RequestBuilder subclass whose typed methods return GlideRequestBuilder, so chains keep
 * reaching this class's setters. Each overridden base method (load, apply, transition, clone)
 * forwards to a named twin that calls super, so the base logic runs once and no call loops back
 * into an override. The three set methods write into requestOptions, converting it to
 * GlideRequestOptions first when it is a plain RequestOptions. Instances come from
 * GlideRequestManager.asType, since the constructor is package-private.
 */
package xyz.velrorix.android.imageloader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder apply(RequestOptions options) {
        return applyRequestOptions(options);
    }

    @Override
    public RequestBuilder transition(TransitionOptions transitionOptions) {
        return applyTransition(transitionOptions);
    }

    @Override
    public RequestBuilder load(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public RequestBuilder load(Object obj) {
        return loadObject(obj);
    }

    @Override
    public RequestBuilder load(String str) {
        return loadString(str);
    }

    @Override
    public RequestBuilder clone() {
        return copyBuilder();
    }

    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    
    /**
     * When getMutableOptions yields a GlideRequestOptions, the strategy is set on it. Otherwise a
     * new GlideRequestOptions copies the current options through applyOptions and then takes the
     * strategy, so settings applied earlier are kept.
     */
    public GlideRequestBuilder<TranscodeType> setDiskCacheStrategy(DiskCacheStrategy cacheStrategy) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).setDiskCacheStrategy(cacheStrategy);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).setDiskCacheStrategy(cacheStrategy);
        }
        return this;
    }

    /**
     * Same conversion as setDiskCacheStrategy; the resource id becomes the placeholder drawn while
     * the load runs.
     */
    public GlideRequestBuilder<TranscodeType> setPlaceholder(int resourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).setPlaceholderResource(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).setPlaceholderResource(resourceId);
        }
        return this;
    }

    /**
     * Same conversion again; the resource id is drawn when the load fails.
     */
    public GlideRequestBuilder<TranscodeType> setErrorResource(int resourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).setErrorResource(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).setErrorResource(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyRequestOptions(RequestOptions requestOptions) {
        // The cast holds because the base apply returns this builder.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> applyTransition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> loadObject(Object model) {
        // Each load twin records the model on this builder and returns it; a later load call
        // replaces the model.
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    public GlideRequestBuilder<TranscodeType> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> copyBuilder() {
        // The base clone copies this builder, so the copy is also a GlideRequestBuilder and the
        // cast holds.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
