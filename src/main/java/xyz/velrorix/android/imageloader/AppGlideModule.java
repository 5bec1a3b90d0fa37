package xyz.velrorix.android.imageloader;

import android.content.Context;

import com.a.a.e_2;
import com.a.a.f_2;
import com.a.a.j_2;

import java.io.InputStream;

import xyz.velrorix.android.imageloader.http.OkHttpClientProvider;

public class AppGlideModule extends com.a.a.f.a_2 {
    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void a(Context context, f_2 builder) {
        super.a(context, builder);

    }

    @Override
    public void a(Context context, e_2 glide, j_2 registry) {
        super.a(context, glide, registry);
        registry.b(com.a.a.d.c.g.class, InputStream.class, new com.a.a.c.a.c_2.a_2(OkHttpClientProvider.getClient()));
    }
}
