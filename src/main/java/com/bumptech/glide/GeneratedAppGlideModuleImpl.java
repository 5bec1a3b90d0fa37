/*
 * Forwards each of Glide's configuration hooks to a single AppGlideModule instance, reports that
 * no module classes are excluded, and supplies a factory so every RequestManager Glide builds is a
 * GlideRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import xyz.velrorix.android.imageloader.AppGlideModule;
import xyz.velrorix.android.imageloader.GlideRequestManager;

/**
 * The glue that Glide's annotation processor generates for an app module: Glide loads it by name, hands it the
 * app's {@link AppGlideModule} settings, and builds the app's {@link GlideRequestManager} for GlideApp.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One module instance is created with this object and receives every forwarded call, so any
     * state it keeps carries over from applyOptions to registerComponents.
     */
    private final AppGlideModule appGlideModule = new AppGlideModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no module class is filtered out.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call returns a fresh anonymous factory whose build method passes the same four
        // arguments straight to GlideRequestManager.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
