// Stand-in for RongCloud IMKit's picture viewer (io.rong.imkit.activity.PicturePagerActivity; SDK not served here):
// answers the action "io.rong.imkit.intent.action.picturepagerview" and shows the image of the ImageMessage passed as
// extra "message" full screen (the local file when it is on this device, else the uploaded original); a tap closes it.
package io.rong.imkit.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class PicturePagerActivity extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        Message message = getIntent().getParcelableExtra("message");
        if (message == null || !(message.getContent() instanceof ImageMessage)) {
            finish();
            return;
        }
        ImageMessage content = (ImageMessage) message.getContent();
        Uri uri = content.getRemoteUri();
        Uri local = content.getLocalUri();
        if (local != null && local.getPath() != null && new File(local.getPath()).isFile()) {
            uri = local;
        } else if (uri == null) {
            uri = content.getThumUri();
        }
        Glide.with(this).load(uri).into(image);
    }
}
