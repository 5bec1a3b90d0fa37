/*
 * Plays one video full screen with a cover image, using the StandardGSYVideoPlayer declared in the
 * layout. start and buildIntent put the thumbnail and video paths into the intent, and init reads
 * them back. It then sets up the player, shows the title and back button, hides the fullscreen
 * toggle and starts playback at once. onPause and onResume forward to the player so playback
 * follows the activity lifecycle, and onDestroy calls GSYVideoManager.releaseAllVideos().
 */
package xyz.velrorix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import xyz.velrorix.android.R;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;

public class VelrorixVideoFullScreenActivity extends VelroRixBaseActivity {

    public static final String KEY_THUMBNAIL_PATH = "key_thumbnail_path";
    public static final String KEY_VIDEO_PATH = "key_video_path";

    private String thumbnailFilePath;
    private String videoPath;

    StandardGSYVideoPlayer videoPlayer;


    public static void start(Context context, String thumbnailPath, String videoPath) {
        context.startActivity(buildIntent(context, thumbnailPath, videoPath));
    }

    /**
     * Kept separate from start so callers can add flags or launch for a result while using the
     * same extras.
     */
    public static Intent buildIntent(Context context, String thumbnailPath, String videoPath) {
        Intent intent = new Intent(context, VelrorixVideoFullScreenActivity.class);
        intent.putExtra(KEY_THUMBNAIL_PATH, thumbnailPath);
        intent.putExtra(KEY_VIDEO_PATH, videoPath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.velrorix_layout_full_screen_play);
        init();
    }

    private void init() {
        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.video_player);

        thumbnailFilePath = getIntent().getStringExtra(KEY_THUMBNAIL_PATH);
        videoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);

        videoPlayer.setUp(videoPath, true, "");

        //增加封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderProxy.getInstance().loadImage(this, thumbnailFilePath, imageView);

        videoPlayer.setThumbImageView(imageView);

        //增加title
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);

        //设置返回键
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);

        //隐藏全屏icon
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);

        //小窗口前进后退
        videoPlayer.setIsTouchWiget(true);
        //设置返回键
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Called last, after the cover, controls and back handler are configured, so playback
        // begins with the final UI in place.
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //释放所有
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Clears the player's callback registration before the default back handling runs.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

}
