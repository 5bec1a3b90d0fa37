package xyz.velrorix.android.imageloader;

import android.content.Context;
import android.net.Uri;

import com.a.a.e_2;
import com.a.a.h.e;
import com.a.a.k;
import com.a.a.l;
import com.a.a.m;

public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {
    @Override
    public k a(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public k a(e options) {
        return applyRequestOptions(options);
    }

    @Override
    public k a(m mVar) {
        return applyTransition(mVar);
    }

    @Override
    public k a(Integer numArr) {
        return loadResourceId(numArr);
    }

    @Override
    public k a(Object obj) {
        return loadObject(obj);
    }

    @Override
    public k a(String str) {
        return loadString(str);
    }

    @Override
    public k b() {
        return copyBuilder();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyBuilder();
    }

    GlideRequestBuilder(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    
    public GlideRequestBuilder<TranscodeType> setDiskCacheStrategy(com.a.a.d.b.i cacheStrategy) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).setDiskCacheStrategy(cacheStrategy);
        } else {
            b = new GlideRequestOptions().applyOptions(b).setDiskCacheStrategy(cacheStrategy);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setPlaceholder(int resourceId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).setPlaceholderResource(resourceId);
        } else {
            b = new GlideRequestOptions().applyOptions(b).setPlaceholderResource(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setErrorResource(int resourceId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).setErrorResource(resourceId);
        } else {
            b = new GlideRequestOptions().applyOptions(b).setErrorResource(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyRequestOptions(e requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> applyTransition(m<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> loadObject(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.a(string);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.a(uri);
    }

    public GlideRequestBuilder<TranscodeType> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> copyBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }
}
