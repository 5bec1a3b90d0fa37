package xyz.velrorix.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.a.a.e.m;
import com.a.a.e_2;
import com.a.a.h.e;
import com.a.a.k;
import com.a.a.l;

public class GlideRequestManager extends l {
    @Override
    public k a(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public k a(Class cls) {
        return asType(cls);
    }

    @Override
    public k a(Integer numArr) {
        return loadResourceId(numArr);
    }

    @Override
    public k a(String str) {
        return loadString(str);
    }

    @Override
    public k f() {
        return asBitmap();
    }

    @Override
    public k g() {
        return asGif();
    }

    @Override
    public k h() {
        return asDrawable();
    }

    public GlideRequestManager(e_2 glide, com.a.a.e.h lifecycle, m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceType) {
        return new GlideRequestBuilder<ResourceType>(a,  this,  resourceType,  b);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    public GlideRequestBuilder<com.a.a.d.d.e.c_2> asGif() {
        return (GlideRequestBuilder<com.a.a.d.d.e.c_2>) super.g();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.h();
    }

    public GlideRequestBuilder<Drawable> loadString(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    public GlideRequestBuilder<Drawable> loadUri(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.a(uri);
    }

    public GlideRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.a(resourceId);
    }

    @Override
    protected void a(e options) {
        if (options instanceof GlideRequestOptions) {
            super.a(options);
        } else {
            super.a((e) (new GlideRequestOptions()).applyOptions(options));
        }
    }
}
