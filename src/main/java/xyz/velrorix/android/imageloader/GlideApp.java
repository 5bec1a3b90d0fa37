package xyz.velrorix.android.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.a.a.e_2;

public final class GlideApp {

    public static GlideRequestManager with (Context context){
        return (GlideRequestManager)e_2.b(context);
    }
    public static GlideRequestManager with(Fragment fragment){
        return (GlideRequestManager)e_2.a(fragment);
    }
}
