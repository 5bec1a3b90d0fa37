package xyz.velrorix.android.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.a.a.e_2;
import com.a.a.h.e;
import com.a.a.i_2;

public class GlideImageEngine implements com.zhihu.matisse.a.a_2 {

    @Override
    public void a(Context context, final int resize, final Drawable placeholder, final ImageView imageView, final Uri uri) {
        e_2.b(context)
                .f()
                .a(uri)
                .a(new e()
                        .a(resize, resize)
                        .a(placeholder)
                        .e())
                .a(imageView);
    }

    @Override
    public void b(Context context, final int resize, final Drawable placeholder, final ImageView imageView, final Uri uri) {
        e_2.b(context)
                .f()
                .a(uri)
                .a(new e()
                        .a(resize, resize)
                        .a(placeholder)
                        .e())
                .a(imageView);
    }

    @Override
    public void a(final Context context, final int resizeX, final int resizeY, final ImageView imageView, final Uri imageUri) {
        e_2.b(context).a(imageUri)
                .a(new e()
                        .a(resizeX,resizeY)
                        .a(i_2.HIGH)
                        .g())
                .a(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri imageUri) {
        e_2.b(context)
                .g()
                .a(imageUri)
                .a(new e()
                        .a(resizeX,resizeY)
                        .a(i_2.HIGH)
                        .g())
                .a(imageView);
    }


}
