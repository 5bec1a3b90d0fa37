/*
 * RequestOptions subclass whose setters return GlideRequestOptions, so option chains keep the
 * subclass type. Each overridden base method is paired with a final twin: the override forwards to
 * the twin, and the twin calls super and casts the result. Going through super is what stops the
 * loop, since calling the plain name from the twin would land back in the override.
 * GlideRequestBuilder and GlideRequestManager convert plain options into this type through
 * applyOptions.
 */
package xyz.velrorix.android.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public RequestOptions clone() {
        // The copy comes from the base clone, so it has this class and carries the options set so
        // far.
        return copyOptions();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions placeholder(int placeholderResId) {
        return setPlaceholderResource(placeholderResId);
    }

    @Override
    public RequestOptions override(int width, int height) {
        // A width of 100 and height of 50 make Glide decode for a 100 by 50 target rather than the
        // view's measured size.
        return setOverrideSize(width, height);
    }

    @Override
    public RequestOptions placeholder(Drawable drawable) {
        return setPlaceholder(drawable);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return setDownsample(strategy);
    }

    @Override
    public RequestOptions set(Option key, Object obj) {
        // The raw Option and Object parameters match the base signature; setOption restores the
        // type link between the key and its value.
        return setOption(key, obj);
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        // Options explicitly set in the argument overwrite the same options here; options it
        // leaves unset keep their current values.
        return applyOptions(options);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return setPriority(priority);
    }

    @Override
    public RequestOptions error(int errorResId) {
        return setErrorResource(errorResId);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return setDiskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions signature(Key signature) {
        return setSignature(signature);
    }

    @Override
    public RequestOptions transform(Transformation transformation) {
        // The raw parameter matches the base signature; the twin narrows it to
        // Transformation<Bitmap>.
        return setTransformation(transformation);
    }

    @Override
    public RequestOptions decode(Class cls) {
        // Sets the resource class Glide must decode to.
        return setResourceClass(cls);
    }

    @Override
    public RequestOptions useAnimationPool(boolean useAnimationPool) {
        return setUseAnimationPool(useAnimationPool);
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        // The optional variants skip resource types the transformation can't handle, while plain
        // variants such as centerCrop require it to apply.
        return applyOptionalCenterCrop();
    }

    @Override
    public RequestOptions centerCrop() {
        return applyCenterCrop();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return applyOptionalFitCenter();
    }

    @Override
    public RequestOptions fitCenter() {
        return applyFitCenter();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return applyOptionalCenterInside();
    }

    @Override
    public RequestOptions centerInside() {
        return applyCenterInside();
    }

    /**
     * Only the optional circle crop is routed through a twin; circleCrop() itself is not
     * overridden here and keeps the base return type.
     */
    @Override
    public RequestOptions optionalCircleCrop() {
        return applyOptionalCircleCrop();
    }

    public final GlideRequestOptions setSizeMultiplier(float sizeMultiplier) {
        // Each cast relies on the base method returning this object or a clone of it, both of
        // which have this class.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        // Covariantly overrides the base method directly, without a separate twin, so it already
        // returns this type.
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    public final GlideRequestOptions setDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final GlideRequestOptions setPriority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    public final GlideRequestOptions setPlaceholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    public final GlideRequestOptions setPlaceholderResource(int placeholderResId) {
        return (GlideRequestOptions) super.placeholder(placeholderResId);
    }

    public final GlideRequestOptions setErrorResource(int errorResId) {
        return (GlideRequestOptions) super.error(errorResId);
    }

    public final GlideRequestOptions setUseAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    public final GlideRequestOptions setOverrideSize(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public final GlideRequestOptions setSignature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.clone();
    }

    public final <T> GlideRequestOptions setOption(Option<T> key, T value) {
        return (GlideRequestOptions) super.set(key, value);
    }

    public final GlideRequestOptions setResourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    public final GlideRequestOptions setDownsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    public final GlideRequestOptions applyOptionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    public final GlideRequestOptions applyCenterCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    public final GlideRequestOptions applyOptionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    public final GlideRequestOptions applyFitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    public final GlideRequestOptions applyOptionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    public final GlideRequestOptions setTransformation(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    public final GlideRequestOptions applyOptions(RequestOptions options) {
        // Used by the conversions in GlideRequestBuilder and GlideRequestManager: called on a new
        // instance, it copies every explicitly set option from a plain RequestOptions.
        return (GlideRequestOptions) super.apply(options);
    }

    public final GlideRequestOptions applyCenterInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    public final GlideRequestOptions applyOptionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }
}
