/*
 * Returns Glide's request manager for a context or support fragment, typed as GlideRequestManager
 * so callers reach loadString and the builder's typed setters.
 */
package xyz.velrorix.android.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideApp {

    public static GlideRequestManager with (Context context){
        return (GlideRequestManager)Glide.with(context);
    }
    public static GlideRequestManager with(Fragment fragment){
        return (GlideRequestManager)Glide.with(fragment);
    }
}
