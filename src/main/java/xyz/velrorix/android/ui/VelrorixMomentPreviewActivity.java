/*
 * Shows one local media file full screen: either a picture in an ImageView, or a looping video in
 * a square or circular card. Callers pass a mode and a path as intent extras through start or
 * buildIntent, and onCreate reads them, checks that the file exists, then branches to picture or
 * video setup. Video setup first has handleThumbnail pull a frame from the video and save it,
 * which sets thumbnailFilePath before the cover is loaded. onPause, onResume and onDestroy drive
 * the player through its lifecycle, and tapping the mask view closes the screen.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrorix.lib.toast.ToastUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.statusbar.util.StatusBarUtil;

import io.rong.common.FileUtils;

import java.io.File;

import xyz.velrorix.android.R;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.video.VelrorixMomentVideoView;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.Base64FileUtils;
import xyz.velrorix.android.util2.DensityUtils;

public class VelrorixMomentPreviewActivity extends VelroRixBaseActivity implements View.OnClickListener {


    /**
     * onCreate tests only for PREVIEW_MODE_PIC, so any other value, including an unknown one,
     * takes the video path.
     */
    public static final String KEY_PREVIEW_MODE = "preview_mode"; // 0 common video, 1 circle video, 2 picture
    public static final String KEY_FILE_PATH = "file_path";
    public static final int PREVIEW_MODE_COMMON_VIDEO = 0;
    public static final int PREVIEW_MODE_CIRCLE = 1;
    public static final int PREVIEW_MODE_PIC = 2;


    private View rootView;
    private LinearLayout previewOuterContainer;
    private CardView videoPreviewContainer;
    private VelrorixMomentVideoView videoPreview;
    private ImageView imgPreview;
    /**
     * Overwritten in onCreate; this default is also the fallback when the extra is absent.
     */
    private int mode = PREVIEW_MODE_COMMON_VIDEO;
    private String filePath = null;
    /**
     * Set only by handleThumbnail, so it stays null in picture mode.
     */
    private String thumbnailFilePath = null;


    public static void start(Activity activity, int previewMode, String filePath) {
        Intent i = new Intent(activity, VelrorixMomentPreviewActivity.class);
        i.putExtra(KEY_PREVIEW_MODE, previewMode);
        i.putExtra(KEY_FILE_PATH, filePath);
        activity.startActivity(i);
    }

    /**
     * Puts the same extras as start but returns the intent unlaunched, so the caller decides how
     * to start it.
     */
    public static Intent buildIntent(Activity activity, int previewMode, String filePath) {
        Intent i = new Intent(activity, VelrorixMomentPreviewActivity.class);
        i.putExtra(KEY_PREVIEW_MODE, previewMode);
        i.putExtra(KEY_FILE_PATH, filePath);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_activity_layout_moment_media_preview);
        showLoading();
        // setShowType is a static call, so the full-screen show type applies to the player
        // globally, not just to this view.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
        StatusBarUtil.setTransparent(this, 0, null);
        rootView = findViewById(R.id.root);
        previewOuterContainer = findViewById(R.id.camera_preview_container);
        // Forces the outer container to a square as wide as the screen; for example, a 1080px-wide
        // screen gives 1080x1080.
        ViewGroup.LayoutParams layoutParams = previewOuterContainer.getLayoutParams();
        layoutParams.width = DensityUtils.getScreenWidth(this);
        layoutParams.height = layoutParams.width;
        previewOuterContainer.setLayoutParams(layoutParams);
        videoPreview = findViewById(R.id.preview_video);
        videoPreview.hidePlayIcon();
        videoPreviewContainer = findViewById(R.id.preview_container);
        imgPreview = findViewById(R.id.preview_pic);
        mode = getIntent().getIntExtra(KEY_PREVIEW_MODE, PREVIEW_MODE_COMMON_VIDEO);
        filePath = getIntent().getStringExtra(KEY_FILE_PATH);
        // If the file is missing, a toast is shown and the activity finishes, and neither init
        // method runs.
        if(!new File(filePath).exists()) {
            ToastUtils.makeText(VelrorixMomentPreviewActivity.this, "很抱歉，预览出错").show();
            finish();
        }else {
            if(mode == PREVIEW_MODE_PIC) {
                initPicPreview();
            }else {
                initVideoPreview();
            }
        }
        // Runs on both branches, including after finish() on a missing file.
        hideLoading();

        findViewById(R.id.mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initPicPreview() {
        imgPreview.setVisibility(View.VISIBLE);
        videoPreviewContainer.setVisibility(View.GONE);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(this, filePath, imgPreview, R.mipmap.velrorix_img_placeholder);
    }

    /**
     * handleThumbnail must run first, because loadCoverImage reads the thumbnailFilePath it
     * assigns.
     */
    private void initVideoPreview() {
        handleThumbnail();
        imgPreview.setVisibility(View.GONE);
        videoPreviewContainer.setVisibility(View.VISIBLE);
        videoPreview.loadCoverImage(thumbnailFilePath, R.mipmap.velrorix_img_placeholder);
        videoPreview.setUp(filePath, true, "");

        // Circle mode sizes the card to twice the corner radius, so the radius equals half the
        // side and the card clips to a circle; 100dp gives a 200dp square.
        if (mode == PREVIEW_MODE_CIRCLE) {
            float cornerRadius = DensityUtils.dp2px(this, 100.0F);
            ViewGroup.LayoutParams layoutParams = videoPreviewContainer.getLayoutParams();
            layoutParams.height = layoutParams.width = (int) (cornerRadius * 2);
            videoPreviewContainer.setLayoutParams(layoutParams);
            videoPreviewContainer.setRadius(cornerRadius);
            previewOuterContainer.setBackgroundColor(Color.parseColor("#FEF1DF"));
        }

        // Looping keeps the preview replaying until the screen closes.
        videoPreview.setLooping(true);
        videoPreview.startPlayLogic();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The video view is looked up in every mode, so in picture mode these pause and resume
        // calls go to a hidden player.
        videoPreview.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPreview.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every video held by the shared GSYVideoManager, not only this activity's
        // player.
        GSYVideoManager.releaseAllVideos();
    }

    private void handleThumbnail() {
        // The frame is saved as a jpg named by the current millisecond time, and that same name is
        // joined to the "pics" cache directory to build the cover path.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        String fileName = System.currentTimeMillis() + ".jpg";
        try {
            Base64FileUtils.saveBitmapToPics(thumbnail, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            // On a save failure, an error toast is shown and the activity finishes;
            // thumbnailFilePath is still assigned after the try block either way.
            ToastUtils.makeErrorText(VelrorixMomentPreviewActivity.this, "录制失败").show();
            finish();
        }
        thumbnailFilePath = FileUtils.getCacheDirsPath(AppContextHolder.getContext(), "pics") + File.separator + fileName;
    }



    @Override
    public void onBackPressed() {
        // Detaches the player callbacks before the activity goes back, so none fire into a closing
        // screen.
        videoPreview.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    /**
     * Left empty; the only tap handling is the mask listener set in onCreate.
     */
    @Override
    public void onClick(View v) {

    }
}
