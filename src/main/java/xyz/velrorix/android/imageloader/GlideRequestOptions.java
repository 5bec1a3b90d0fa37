package xyz.velrorix.android.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.a.a.d.d.a.j;
import com.a.a.d.i;
import com.a.a.d.m;
import com.a.a.h.e;
import com.a.a.i_2;

public final class GlideRequestOptions extends e implements Cloneable {
    @Override
    public e a() {
        return copyOptions();
    }

    @Override
    public e a(float f) {
        return setSizeMultiplier(f);
    }

    @Override
    public e a(int placeholderResId) {
        return setPlaceholderResource(placeholderResId);
    }

    @Override
    public e a(int width, int height) {
        return setOverrideSize(width, height);
    }

    @Override
    public e a(Drawable drawable) {
        return setPlaceholder(drawable);
    }

    @Override
    public e a(j strategy) {
        return setDownsample(strategy);
    }

    @Override
    public e a(i key, Object obj) {
        return setOption(key, obj);
    }

    @Override
    public e a(e options) {
        return applyOptions(options);
    }

    @Override
    public e a(i_2 priority) {
        return setPriority(priority);
    }

    @Override
    public e a(boolean z) {
        return skipMemoryCache(z);
    }

    @Override
    public e b(int errorResId) {
        return setErrorResource(errorResId);
    }

    @Override
    public e b(com.a.a.d.b.i iVar) {
        return setDiskCacheStrategy(iVar);
    }

    @Override
    public e b(com.a.a.d.h hVar) {
        return setSignature(hVar);
    }

    @Override
    public e b(m mVar) {
        return setTransformation(mVar);
    }

    @Override
    public e b(Class cls) {
        return setResourceClass(cls);
    }

    @Override
    public e b(boolean z) {
        return disableAnimation(z);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    public e d() {
        return applyCenterCrop();
    }

    @Override
    public e e() {
        return applyFitCenter();
    }

    @Override
    public e f() {
        return applyCenterInside();
    }

    @Override
    public e g() {
        return applyCircleCrop();
    }

    @Override
    public e h() {
        return applyOptionalCenterCrop();
    }

    @Override
    public e i() {
        return applyOptionalFitCenter();
    }

    @Override
    public e j() {
        return applyOptionalCenterInside();
    }

    public final GlideRequestOptions setSizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.a(skip);
    }

    public final GlideRequestOptions setDiskCacheStrategy(com.a.a.d.b.i strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    public final GlideRequestOptions setPriority(i_2 priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public final GlideRequestOptions setPlaceholder(Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    public final GlideRequestOptions setPlaceholderResource(int placeholderResId) {
        return (GlideRequestOptions) super.a(placeholderResId);
    }

    public final GlideRequestOptions setErrorResource(int errorResId) {
        return (GlideRequestOptions) super.b(errorResId);
    }

    public final GlideRequestOptions disableAnimation(boolean noAnimation) {
        return (GlideRequestOptions) super.b(noAnimation);
    }

    public final GlideRequestOptions setOverrideSize(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public final GlideRequestOptions setSignature(com.a.a.d.h signature) {
        return (GlideRequestOptions) super.b(signature);
    }

    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.a();
    }

    public final <T> GlideRequestOptions setOption(i<T> key, T value) {
        return (GlideRequestOptions) super.a(key, value);
    }

    public final GlideRequestOptions setResourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    public final GlideRequestOptions setDownsample(j strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    public final GlideRequestOptions applyCenterCrop() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions applyFitCenter() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions applyCenterInside() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions applyCircleCrop() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions applyOptionalCenterCrop() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions setTransformation(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    public final GlideRequestOptions applyOptions(e options) {
        return (GlideRequestOptions) super.a(options);
    }

    public final GlideRequestOptions applyOptionalFitCenter() {
        return (GlideRequestOptions) super.i();
    }

    public final GlideRequestOptions applyOptionalCenterInside() {
        return (GlideRequestOptions) super.j();
    }
}
