/*
 * Lets the user write a caption for one captured media item and queue it for sending. Intent
 * extras give the media path, a thumbnail path and a type string ("image", "sight" or
 * "circle_sight"). initViews reads these and picks one of three setup methods, each of which loads
 * a preview into the card and opens VelrorixMomentPreviewActivity in the matching mode when
 * tapped. A text watcher limits the caption to 140 characters by disabling the next button. Next
 * builds a PendingMomentModel, hands it to VelrorixMomentSendManager, and opens MainActivity with
 * the argument 2.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.statusbar.util.StatusBarUtil;

import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.R;
import xyz.velrorix.android.db.entity.PendingMomentModel;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.manager.VelrorixMomentSendManager;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.StringUtils;

public class VelrorixSendMomentEditActivity extends VelroRixBaseActivity {

    /**
     * These keys are private, so start is the only way for outside code to build a valid launch
     * intent.
     */
    private static final String KEY_FILE_PATH = "key_file_path";
    private static final String KEY_THUMBNAIL_PATH = "key_thumbnail_path";
    private static final String KEY_MEDIA_TYPE = "key_media_type";

    /**
     * Replaced by the intent extra in initViews; if that extra is absent it becomes null, and none
     * of the three setup branches run.
     */
    private String mediaType = "image";
    private String mediaPath;
    private CardView imgContainer;
    private EditText contentEdt;
    /**
     * Used only by the two video types; the image type loads mediaPath directly.
     */
    private String videoThumbnailPath;
    private TextView contentTvCount;
    private VelroRixCommonTitleBar titleBar;
    private TextView nextBtnTv;

    public static void start(Activity activity, String filePath, String thumbnailFilePath, String mediaType) {
        activity.startActivity(buildIntent(activity, filePath, thumbnailFilePath, mediaType));
    }

    private static Intent buildIntent(Activity activity, String filePath, String thumbnailFilePath, String mediaType) {
        Intent intent = new Intent(activity, VelrorixSendMomentEditActivity.class);
        intent.putExtra(KEY_FILE_PATH, filePath);
        intent.putExtra(KEY_MEDIA_TYPE, mediaType);
        intent.putExtra(KEY_THUMBNAIL_PATH, thumbnailFilePath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_send_moment_edit_page);
        StatusBarUtil.setLightMode(this);
        initViews();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftBack(this);
        nextBtnTv = findViewById(R.id.next_btn);
        mediaType = getIntent().getStringExtra(KEY_MEDIA_TYPE);
        mediaPath = getIntent().getStringExtra(KEY_FILE_PATH);
        imgContainer = findViewById(R.id.media_img_container);
        contentEdt = findViewById(R.id.moment_content);
        contentTvCount = findViewById(R.id.content_tv_count);
        videoThumbnailPath = getIntent().getStringExtra(KEY_THUMBNAIL_PATH);
        // An unrecognised type runs no setup, so the card has no image and no tap handler.
        if("image".equals(mediaType)) {
            initPicViews();
        }else if("sight".equals(mediaType)) {
            initSightVideoView();
        }else if("circle_sight".equals(mediaType)) {
            initCircleSightVideoView();
        }
        contentEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The counter reads length / 140; for example, 141 characters shows "141 / 140",
                // switches to the warning colour and disables next. Exactly 140 stays enabled
                // because the test is > 140.
                contentTvCount.setText(s.toString().length()+" / 140");
                if (s.toString().length() > 140) {
                    contentTvCount.setTextColor(getResources().getColor(R.color.velrorix_input_warning));
                    // Only this watcher re-enables the button, and only once the text drops back
                    // to 140 characters or fewer.
                    nextBtnTv.setEnabled(false);
                    nextBtnTv.setTextColor(getResources().getColor(R.color.color_white));
                } else {
                    contentTvCount.setTextColor(getResources().getColor(R.color.velrorix_input_common));
                    nextBtnTv.setEnabled(true);
                    nextBtnTv.setTextColor(getResources().getColor(R.color.tv_242424));
                }
            }
        });
        nextBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model gets the type, the local path and the trimmed caption; the thumbnail
                // path is not passed on.
                PendingMomentModel model = new PendingMomentModel();
                model.setType(mediaType);
                model.setLocalPath(mediaPath);
                model.setContent(StringUtils.trim(contentEdt.getText().toString()));
                VelrorixMomentSendManager.INSTANCE.sendNewVelrorixMoment(model);
                // Navigates to MainActivity with argument 2; this activity does not call finish()
                // here.
                MainActivity.start(VelrorixSendMomentEditActivity.this, 2);
            }
        });
    }

    private void initPicViews() {
        ImageView img= imgContainer.findViewById(R.id.media_img);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(VelrorixSendMomentEditActivity.this, mediaPath, img, R.mipmap.velrorix_img_placeholder);
        imgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VelrorixMomentPreviewActivity.start(VelrorixSendMomentEditActivity.this, VelrorixMomentPreviewActivity.PREVIEW_MODE_PIC, mediaPath);
            }
        });
    }

    private void initSightVideoView() {
        // Video types show the saved thumbnail in the card, not the video file, and make the play
        // icon visible over it.
        ImageView img= imgContainer.findViewById(R.id.media_img);
        View videoPlayIcon = imgContainer.findViewById(R.id.video_play_icon);
        videoPlayIcon.setVisibility(View.VISIBLE);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(VelrorixSendMomentEditActivity.this, videoThumbnailPath, img, R.mipmap.velrorix_img_placeholder);
        imgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain video opens the preview in common mode, a square full-width player.
                VelrorixMomentPreviewActivity.start(VelrorixSendMomentEditActivity.this, VelrorixMomentPreviewActivity.PREVIEW_MODE_COMMON_VIDEO, mediaPath);
            }
        });
    }

    private void initCircleSightVideoView() {
        ImageView img= imgContainer.findViewById(R.id.media_img);
        View videoPlayIcon = imgContainer.findViewById(R.id.video_play_icon);
        videoPlayIcon.setVisibility(View.VISIBLE);
        // Swaps in the circle background drawable before the container is resized below.
        View bgContainer = findViewById(R.id.bg_container);
        bgContainer.setBackgroundResource(R.drawable.velrorix_moment_preview_circle_video_bg);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(VelrorixSendMomentEditActivity.this, videoThumbnailPath, img, R.mipmap.velrorix_img_placeholder);
        imgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VelrorixMomentPreviewActivity.start(VelrorixSendMomentEditActivity.this, VelrorixMomentPreviewActivity.PREVIEW_MODE_CIRCLE, mediaPath);
            }
        });
        // size the image container to a circle of cornerRadius
        CardView imgContainer = findViewById(R.id.media_img_container);
        // A 64dp radius gives a 128dp square card; this local imgContainer shadows the field but
        // refers to the same view id.
        float cornerRadius = DensityUtils.dp2px(this, 64.0F);
        // The cast requires the card's parent to be a LinearLayout, and the one below requires
        // bg_container's parent to be a RelativeLayout; otherwise these casts throw
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgContainer.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) (cornerRadius * 2);
        imgContainer.setLayoutParams(layoutParams);

        // size the background container
        LinearLayout bgContainer2 = findViewById(R.id.bg_container);
        // A 70dp radius makes the background a 140dp square, 12dp wider and taller than the 128dp
        // card.
        float cornerRadius2 = DensityUtils.dp2px(this, 70.0F);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bgContainer2.getLayoutParams();
        layoutParams2.height = layoutParams2.width = (int) (cornerRadius2 * 2);
        bgContainer2.setLayoutParams(layoutParams2);

        // A radius of half the 128dp side makes the card clip its thumbnail to a circle.
        imgContainer.setRadius(cornerRadius);
    }

}
