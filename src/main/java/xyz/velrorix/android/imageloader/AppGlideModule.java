/*
 * Glide's app-wide module: it turns off manifest module parsing and routes URL-based image fetches
 * through the app's shared OkHttp client.
 */
package xyz.velrorix.android.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

import xyz.velrorix.android.imageloader.http.OkHttpClientProvider;

public class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);

    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // Prepending puts the OkHttp loader ahead of Glide's default GlideUrl loader, so image
        // downloads share OkHttpClientProvider's client and its settings.
        registry.prepend(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OkHttpClientProvider.getClient()));
    }
}
