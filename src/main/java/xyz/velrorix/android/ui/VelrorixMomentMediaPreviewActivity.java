/*
 * Previews a recorded video for a moment, as a square or a circle, and passes the video path, the
 * thumbnail path and a type string on to VelrorixSendMomentEditActivity. onCreate reads the mode
 * and path from the intent, builds a looping preview, and wires the next button. handleThumbnail
 * must run before the cover is loaded, because it sets thumbnailFilePath, which both the cover and
 * the next button read. Nothing is sent from this screen.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrorix.lib.toast.ToastUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.statusbar.util.StatusBarUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import top.zibin.luban.Luban;
import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.SelectedUserInfo;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.Base64FileUtils;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.ImageUtils;
import xyz.velrorix.android.util2.StorageUtils;
import xyz.velrorix.android.ui.video.VelrorixMomentVideoView;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;

public class VelrorixMomentMediaPreviewActivity extends VelroRixBaseActivity  {

    /**
     * Intent extra keys shared by start, buildIntent and onCreate.
     */
    public static final String KEY_PREVIEW_MODE = "preview_mode";
    public static final String KEY_FILE_PATH = "file_path";
    /**
     * Only PREVIEW_MODE_CIRCLE changes the preview shape. On the next button, every mode other
     * than 0 is passed on as "circle_sight".
     */
    public static final int PREVIEW_MODE_COMMON_VIDEO = 0;
    public static final int PREVIEW_MODE_CIRCLE = 1;
    private int mode = PREVIEW_MODE_COMMON_VIDEO;  //预览模式
    private String filePath = null;


    private VelroRixCommonTitleBar titleBar;
    private LinearLayout previewOuterContainer;
    private CardView videoPreviewContainer;
    private VelrorixMomentVideoView videoPreview;
    private TextView nextBtn;


    /**
     * Null until handleThumbnail gets a compressed file back from Luban; the next button passes it
     * on even while it is still null.
     */
    private String thumbnailFilePath = null;

    /**
     * start launches directly, while buildIntent returns the same two-extra intent for the caller
     * to launch.
     */
    public static void start(Activity activity, int previewMode, String filePath) {
        Intent intent = new Intent(activity, VelrorixMomentMediaPreviewActivity.class);
        intent.putExtra(VelrorixMomentMediaPreviewActivity.KEY_PREVIEW_MODE, previewMode);
        intent.putExtra(VelrorixMomentMediaPreviewActivity.KEY_FILE_PATH, filePath);
        activity.startActivity(intent);
    }


    public static Intent buildIntent(Activity activity, int previewMode, String filePath) {
        Intent intent = new Intent(activity, VelrorixMomentMediaPreviewActivity.class);
        intent.putExtra(VelrorixMomentMediaPreviewActivity.KEY_PREVIEW_MODE, previewMode);
        intent.putExtra(VelrorixMomentMediaPreviewActivity.KEY_FILE_PATH, filePath);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_activity_layout_moment_preview);

        showLoading();

        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
        StatusBarUtil.setTransparent(this, 0, null);

        titleBar = (VelroRixCommonTitleBar) findViewById(R.id.titlebar);

        titleBar.removeAllButtons(VelroRixCommonTitleBar.BTN_LEFT);
        titleBar.removeAllButtons(VelroRixCommonTitleBar.BTN_RIGHT);

        titleBar.setTitle("预览");
        titleBar.setLeftBackListener(R.mipmap.velrorix_camera_record_close_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        nextBtn = (TextView) findViewById(R.id.next_btn);
        previewOuterContainer = (LinearLayout) findViewById(R.id.camera_preview_container);
        // Square preview area: the height is set to the screen width.
        ViewGroup.LayoutParams layoutParams = previewOuterContainer.getLayoutParams();
        layoutParams.width = DensityUtils.getScreenWidth(this);
        layoutParams.height = layoutParams.width;
        previewOuterContainer.setLayoutParams(layoutParams);

        videoPreview = (VelrorixMomentVideoView) findViewById(R.id.preview_video);
        videoPreview.hidePlayIcon();
        videoPreviewContainer = (CardView) findViewById(R.id.preview_container);

        mode = getIntent().getIntExtra(KEY_PREVIEW_MODE, PREVIEW_MODE_COMMON_VIDEO);
        filePath = getIntent().getStringExtra(KEY_FILE_PATH);
        // Requires KEY_FILE_PATH to be present, because new File(null) throws
        // NullPointerException. finish() does not return, so the next button is still wired when
        // the file is missing.
        if (!new File(filePath).exists()) {
            ToastUtils.makeText(this, "很抱歉，预览出错").show();
            finish();
        } else {
            initVideoPreview();
        }

        hideLoading();

        SelectedUserInfo selectedUserInfo = new SelectedUserInfo();
        selectedUserInfo.setUserId("_hey_now_user_id");


        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 is sent on as "sight"; any other mode is sent on as "circle_sight".
                if(mode == PREVIEW_MODE_COMMON_VIDEO){
                    VelrorixSendMomentEditActivity.start(VelrorixMomentMediaPreviewActivity.this ,filePath, thumbnailFilePath, "sight");
                }else{
                    VelrorixSendMomentEditActivity.start(VelrorixMomentMediaPreviewActivity.this ,filePath, thumbnailFilePath, "circle_sight");
                }
            }
        });
    }

    /**
     * Same preview sequence as the chat preview screen, minus the image branch: thumbnail first,
     * then cover, source and looping playback.
     */
    private void initVideoPreview() {
        //1）处理缩略图
        handleThumbnail();
        videoPreviewContainer.setVisibility(View.VISIBLE);
        videoPreview.loadCoverImage(thumbnailFilePath, R.mipmap.velrorix_img_placeholder);
        videoPreview.setUp(filePath, true, "");

        // Circle mode uses a 109dp radius and a square container with side 2 × radius, so the
        // CardView clips to a circle. At density 2 that gives a 218px radius and a 436px side.
        if (mode == PREVIEW_MODE_CIRCLE) {
            float radius = DensityUtils.dp2px(this, 109);
            ViewGroup.LayoutParams previewLlContainerLayoutParms = videoPreviewContainer.getLayoutParams();
            previewLlContainerLayoutParms.height = previewLlContainerLayoutParms.width = (int) (2 * radius);
            videoPreviewContainer.setLayoutParams(previewLlContainerLayoutParms);
            videoPreviewContainer.setRadius(radius);
        }

        videoPreview.setLooping(true);
        videoPreview.startPlayLogic();
    }


    /**
     * Playback pauses and resumes together with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //等同调用视频的onPause()
        videoPreview.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //等同调用视频的onResume()
        videoPreview.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        // Releases every GSY player in the process, not only this preview.
        super.onDestroy();
        //等同调用视频的onDestroy()
        GSYVideoManager.releaseAllVideos();
    }




    /**
     * Same frame extraction and 240dp scaling as the chat preview screen, but compressed output
     * goes to StorageUtils.getPicsCacheDir and no Base64 string is produced.
     */
    private void handleThumbnail() {
        int maxSize = DensityUtils.dp2px(this, 240);

        Bitmap temp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        if (temp == null) {
            return;
        }
        int imgWidth = temp.getWidth();
        int imgHeight = temp.getHeight();

        int newWidth;
        int newHeight;
        // Landscape frames are capped on width, all others on height. For example, with maxSize
        // 720px a 720×1280 portrait frame becomes 720×720/1280 = 405 wide and 720 high.
        if(imgWidth > imgHeight) {
            if(imgWidth > maxSize){
                newWidth = maxSize;
                newHeight = (int)(imgHeight * maxSize * 1.0 / (imgWidth));
            }else{
                newWidth = imgWidth;
                newHeight = imgHeight;
            }
        }else{
            if(imgHeight > maxSize){
                newWidth = (int)(imgWidth * maxSize * 1.0 / (imgHeight));
                newHeight = maxSize;
            }else{
                newWidth = imgWidth;
                newHeight = imgHeight;
            }
        }

        String fileName = System.currentTimeMillis() + "_tempFile.jpg";
        Base64FileUtils.saveBitmapToPics(ImageUtils.scaleBitmap(temp, newWidth, newHeight), fileName);
        String filePath= StorageUtils.getPicFilePath(AppContextHolder.getContext(), fileName);
        String compressedCacheDirStr = StorageUtils.getPicsCacheDir(AppContextHolder.getContext());
        List<File> compressedFiles;
        try {
            compressedFiles = Luban.with(this).load(filePath).ignoreBy(100).setTargetDir(compressedCacheDirStr).get();
            File tempfile = new File(filePath);
            if(compressedFiles != null && compressedFiles.size() > 0){
                // The uncompressed JPEG is removed only when Luban produced a separate file;
                // otherwise it is itself the thumbnail.
                if (!compressedFiles.get(0).getAbsolutePath().equals(filePath) && tempfile.exists()) {
                    tempfile.delete();
                }
                thumbnailFilePath = compressedFiles.get(0).getAbsolutePath();
            }
        } catch (IOException e) {
            // A Luban IOException shows an error toast and ends the activity during setup.
            e.printStackTrace();
            ToastUtils.makeErrorText(this, "录制失败").show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Detaches the player's callbacks before closing so none fire into the finishing activity.
        videoPreview.setVideoAllCallBack(null);
        super.onBackPressed();
    }
}
