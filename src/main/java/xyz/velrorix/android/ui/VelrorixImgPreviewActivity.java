/*
 * Shows one image full screen. start passes the URL as an extra, onCreate loads it into the
 * ImageView through ImageLoaderProxy, and a tap on the image closes the activity.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaeger.library.StatusBarUtil;

import xyz.velrorix.android.R;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;

public class VelrorixImgPreviewActivity extends VelroRixBaseActivity {

    private static final String KEY_IMG_URL = "key_img_url";

    /**
     * The only intent builder in this class; it stores the url under KEY_IMG_URL, and onCreate
     * reads it back from there.
     */
    public static void start(Activity context, String url) {
        context.startActivity(buildIntent(context, url));
    }

    private static Intent buildIntent(Activity context, String url) {
        Intent intent = new Intent(context, VelrorixImgPreviewActivity.class);
        intent.putExtra(VelrorixImgPreviewActivity.KEY_IMG_URL, url);
        return intent;
    }

    private ImageView previewImg;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentForImageView(this, null);
        setContentView(R.layout.velrorix_preview_img);
        previewImg = findViewById(R.id.pic_preview);
        // The url is whatever the caller passed to start; it goes to ImageLoaderProxy unchanged.
        url = getIntent().getStringExtra(KEY_IMG_URL);

        ImageLoaderProxy.getInstance().loadImage(VelrorixImgPreviewActivity.this, url, previewImg);

        previewImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
