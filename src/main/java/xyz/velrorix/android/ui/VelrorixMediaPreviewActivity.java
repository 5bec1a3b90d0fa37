/*
 * Shows a captured photo or video in a square preview and sends it, either as private chat
 * messages to chosen friends or as a moment through VelrorixMomentSendManager. onCreate reads the
 * preview mode, origin mode, user id and file path from the intent, builds an image or looping
 * video preview, and seeds selectedUserInfos according to fromMode. The bottom-sheet fragment
 * later replaces that list through its callback. doSendAction walks the list on an IO thread and,
 * for each entry, either sends a chat message or queues a pending moment, then finishes the
 * activity in a way chosen by fromMode. handleThumbnail produces both the cover file path and the
 * Base64 thumbnail that video messages carry in their extra.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrorix.lib.toast.ToastUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.statusbar.util.StatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.rong.common.FileUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.SelectedUserInfo;
import xyz.velrorix.android.custom.msg.MessageSender;
import xyz.velrorix.android.db.entity.PendingMomentModel;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.db.entity.UserModelAdapter;
import xyz.velrorix.android.custom.msg.VelroRixMessageThumbnailExtra;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.Base64FileUtils;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.FriendNameUtils;
import xyz.velrorix.android.util2.ImageUtils;
import xyz.velrorix.android.util2.JsonUtils;
import xyz.velrorix.android.util2.StorageUtils;
import xyz.velrorix.android.util2.StringUtils;
import xyz.velrorix.android.manager.VelrorixMomentSendManager;
import xyz.velrorix.android.ui.video.VelrorixMomentVideoView;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelrorixSendBtnView;

public class VelrorixMediaPreviewActivity extends VelroRixBaseActivity implements View.OnClickListener {


    /**
     * Intent extra keys. The three launch helpers and onCreate must use the same keys.
     */
    public static final String KEY_PREVIEW_MODE = "preview_mode";
    public static final String KEY_FILE_PATH = "file_path";
    public static final String KEY_FROM_MODE = "from_mode";
    public static final String KEY_USER_ID = "user_id";
    /**
     * onCreate shows the image preview only for PREVIEW_MODE_PIC; any other value,
     * PREVIEW_MODE_HEYNOW included, gets the video preview. In doSendAction, PREVIEW_MODE_HEYNOW
     * matches none of the send branches.
     */
    public static final int PREVIEW_MODE_COMMON_VIDEO = 0;
    public static final int PREVIEW_MODE_CIRCLE = 1;
    public static final int PREVIEW_MODE_PIC = 2;
    public static final int PREVIEW_MODE_HEYNOW = 3;
    private int mode = PREVIEW_MODE_COMMON_VIDEO;  //预览模式
    private String filePath = null;

    /**
     * Recipients of the send. onCreate seeds this list, and the fragment callback replaces it
     * wholesale with whatever list it passes, which may be null or empty.
     */
    private List<SelectedUserInfo> selectedUserInfos = new ArrayList<>();


    private VelroRixCommonTitleBar titleBar;
    private LinearLayout previewOuterContainer;
    private ImageView imgPreview;
    private VelrorixSendBtnView velrorixSendBtnView;
    private CardView videoPreviewContainer;
    private VelrorixMomentVideoView videoPreview;
    private LinearLayout chooseMoreFriendsBtn;

    private VelrorixSendMsgChooseFriendBottomSheetFragment msgChooseFriendBottomSheetFragment;
    /**
     * 1 seeds the list with the intent's user and ends the send with RESULT_OK. 2 seeds one
     * "_hey_now_user_id" entry and ends the send by opening MainActivity. Any other value seeds
     * nothing and leaves the activity open after sending.
     */
    private int fromMode = 2;

    /**
     * Set by handleThumbnail only when Luban returns a compressed file; otherwise it keeps its
     * previous value, null at first.
     */
    private String thumbnailFilePath = null;
    /**
     * Reset to "" on every send and refilled by handleThumbnail the first time a video recipient
     * needs it, so later recipients reuse the same string.
     */
    private String imgBase64Str;
    private String userId;


    /**
     * start, startForResult and buildIntent put the same four extras; they differ only in how the
     * activity is launched.
     */
    public static void start(Activity activity, String userId, int fromMode, int previewMode, String filePath) {
        Intent intent = new Intent(activity, VelrorixMediaPreviewActivity.class);
        intent.putExtra(VelrorixMediaPreviewActivity.KEY_PREVIEW_MODE, previewMode);
        intent.putExtra(VelrorixMediaPreviewActivity.KEY_FILE_PATH, filePath);
        intent.putExtra(VelrorixMediaPreviewActivity.KEY_FROM_MODE, fromMode);
        intent.putExtra(KEY_USER_ID, userId);
        activity.startActivity(intent);
    }

    /**
     * Only a launch through this method lets the caller receive the RESULT_OK that a fromMode 1
     * send sets.
     */
    public static void startForResult(Activity activity, String userId, int fromMode, int previewMode, String filePath, int requestCode) {
        Intent intent = new Intent(activity, VelrorixMediaPreviewActivity.class);
        intent.putExtra(VelrorixMediaPreviewActivity.KEY_PREVIEW_MODE, previewMode);
        intent.putExtra(VelrorixMediaPreviewActivity.KEY_FILE_PATH, filePath);
        intent.putExtra(VelrorixMediaPreviewActivity.KEY_FROM_MODE, fromMode);
        intent.putExtra(KEY_USER_ID, userId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the configured intent without launching it, for callers that start it themselves.
     */
    public static Intent buildIntent(Activity activity, String userId, int fromMode, int previewMode, String filePath) {
        Intent intent = new Intent(activity, VelrorixMediaPreviewActivity.class);
        intent.putExtra(VelrorixMediaPreviewActivity.KEY_PREVIEW_MODE, previewMode);
        intent.putExtra(VelrorixMediaPreviewActivity.KEY_FILE_PATH, filePath);
        intent.putExtra(VelrorixMediaPreviewActivity.KEY_FROM_MODE, fromMode);
        intent.putExtra(KEY_USER_ID, userId);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_activity_layout_preview);

        // Setup below runs synchronously, including video thumbnail extraction and compression, so
        // the loading indicator covers that work before hideLoading.
        showLoading();

        // GSYVideoType.setShowType is a static setting, so it applies to every player in the
        // process, not only this preview.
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


        // Makes the preview area a square: its height is set to the screen width.
        previewOuterContainer = (LinearLayout) findViewById(R.id.camera_preview_container);
        ViewGroup.LayoutParams layoutParams = previewOuterContainer.getLayoutParams();
        layoutParams.width = DensityUtils.getScreenWidth(this);
        layoutParams.height = layoutParams.width;
        previewOuterContainer.setLayoutParams(layoutParams);

        chooseMoreFriendsBtn = (LinearLayout) findViewById(R.id.choose_more_friends);
        chooseMoreFriendsBtn.setOnClickListener(this);

        videoPreview = (VelrorixMomentVideoView) findViewById(R.id.preview_video);
        videoPreview.hidePlayIcon();
        videoPreviewContainer = (CardView) findViewById(R.id.preview_container);
        imgPreview = (ImageView) findViewById(R.id.preview_pic);
        velrorixSendBtnView = (VelrorixSendBtnView) findViewById(R.id.send_btn_container);
        velrorixSendBtnView.setOnClickListener(this);

        mode = getIntent().getIntExtra(KEY_PREVIEW_MODE, PREVIEW_MODE_COMMON_VIDEO);
        fromMode = getIntent().getIntExtra(KEY_FROM_MODE, 2);
        userId = getIntent().getStringExtra(KEY_USER_ID);
        filePath = getIntent().getStringExtra(KEY_FILE_PATH);
        // Requires KEY_FILE_PATH to be present: new File(null) throws NullPointerException. A
        // missing file shows a toast and calls finish(), but finish() does not return, so the rest
        // of onCreate still runs.
        if (!new File(filePath).exists()) {
            ToastUtils.makeText(this, "很抱歉，预览出错").show();
            finish();
        } else {
            if (mode == PREVIEW_MODE_PIC) {
                initPicPreview();
            } else {
                initVideoPreview();
            }
        }

        hideLoading();


        // The fragment exists before any click. Its callback mirrors the selection onto the send
        // button: a null or empty list resets the button, and any other list sets the text and
        // image computed by FriendNameUtils.
        msgChooseFriendBottomSheetFragment = VelrorixSendMsgChooseFriendBottomSheetFragment.newInstance(VelrorixSendMsgChooseFriendBottomSheetFragment.MODE_CHOOSE_HEY_NOW_FRIENDS);
        msgChooseFriendBottomSheetFragment.setCallBack(new VelrorixSendMsgChooseFriendBottomSheetFragment.FriendsChooseFragmentCallBack() {
            @Override
            public void onSelectedUserInfoChanged(List<SelectedUserInfo> selectedUserInfos) {
                // Keeps the fragment's own list object rather than a copy, so doSendAction
                // iterates exactly what the sheet last reported.
                VelrorixMediaPreviewActivity.this.selectedUserInfos = selectedUserInfos;

                if (selectedUserInfos == null || selectedUserInfos.size() == 0) {
                    velrorixSendBtnView.reset();
                } else {
                    velrorixSendBtnView.setBtnTxt(FriendNameUtils.getDisplayName(selectedUserInfos));
                    velrorixSendBtnView.setBtnImg(FriendNameUtils.getSendButtonRes(selectedUserInfos));
                }
            }

            @Override
            public void onSendBtnClicked() {
                // Sending from the sheet goes through the same path as the on-screen send button.
                doSendAction();
            }
        });


        // fromMode 1 shows the choose-more button and preselects the intent's user, looked up in
        // the local UserModel table through DBFlow. If the id is empty or no row matches, the list
        // stays empty and the first send opens the chooser instead.
        if (fromMode == 1) {
            chooseMoreFriendsBtn.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(userId)) {
                UserModel userModel = SQLite.select()
                        .from(UserModel.class)
                        .where(UserModelAdapter.ID.eq(userId))
                        .querySingle();
                if (userModel != null) {
                    SelectedUserInfo selectedUserInfo = new SelectedUserInfo();
                    selectedUserInfo.setUserId(userId);
                    selectedUserInfo.setNickName(userModel.getNickname());
                    selectedUserInfo.setAvatar(userModel.getAvatar());

                    selectedUserInfos.add(selectedUserInfo);
                    velrorixSendBtnView.setBtnTxt(FriendNameUtils.getDisplayName(selectedUserInfos));
                    velrorixSendBtnView.setBtnImg(FriendNameUtils.getSendButtonRes(selectedUserInfos));
                }
            }
        } else if (fromMode == 2) {
            // fromMode 2 preselects a single entry with id "_hey_now_user_id" and no nickname or
            // avatar, and sets only the button image; the button text is left unchanged.
            SelectedUserInfo selectedUserInfo = new SelectedUserInfo();
            selectedUserInfo.setUserId("_hey_now_user_id");
            selectedUserInfos.add(selectedUserInfo);
            velrorixSendBtnView.setBtnImg(FriendNameUtils.getSendButtonRes(selectedUserInfos));
        }
    }

    /**
     * Image mode hides the video container and loads the file through ImageLoaderProxy, showing
     * the placeholder until it arrives.
     */
    private void initPicPreview() {
        imgPreview.setVisibility(View.VISIBLE);
        videoPreviewContainer.setVisibility(View.GONE);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(this, filePath, imgPreview, R.mipmap.velrorix_img_placeholder);
    }

    /**
     * handleThumbnail runs first because it sets thumbnailFilePath, which loadCoverImage reads
     * next; it also fills imgBase64Str ahead of any send.
     */
    private void initVideoPreview() {
        System.out.println("======" + filePath);
        //1）处理缩略图
        handleThumbnail();

        imgPreview.setVisibility(View.GONE);
        videoPreviewContainer.setVisibility(View.VISIBLE);
        videoPreview.loadCoverImage(thumbnailFilePath, R.mipmap.velrorix_img_placeholder);
        videoPreview.setUp(filePath, true, "");

        // Circle mode makes the container a square with side 2 × 109dp and gives the CardView a
        // corner radius equal to half that side, so it clips to a circle. For example, at density
        // 3 the radius is 327px and the side is 654px.
        if (mode == PREVIEW_MODE_CIRCLE) {
            float radius = DensityUtils.dp2px(this, 109);
            ViewGroup.LayoutParams previewLlContainerLayoutParms = videoPreviewContainer.getLayoutParams();
            previewLlContainerLayoutParms.height = previewLlContainerLayoutParms.width = (int) (2 * radius);
            videoPreviewContainer.setLayoutParams(previewLlContainerLayoutParms);
            videoPreviewContainer.setRadius(radius);
        }

        // The preview plays on a loop as soon as it is set up.
        videoPreview.setLooping(true);
        videoPreview.startPlayLogic();
    }


    /**
     * Playback is paused and resumed together with the activity.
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
        // releaseAllVideos releases every GSY player, not only this activity's preview.
        super.onDestroy();
        //等同调用视频的onDestroy()
        GSYVideoManager.releaseAllVideos();
    }


    @Override
    public void onClick(View v) {
        // The send button and the choose-more button share this listener and are told apart by
        // view id.
        switch (v.getId()) {
            case R.id.send_btn_container:
                doSendAction();
                break;
            case R.id.choose_more_friends:
                openChooseFragment();
                break;
            default:
                break;
        }
    }


    /**
     * If the sheet is already added it is removed first, so show() can add it again. The current
     * selection is passed in as the initial checked set.
     */
    private void openChooseFragment() {
        if (msgChooseFriendBottomSheetFragment == null) {
            msgChooseFriendBottomSheetFragment = VelrorixSendMsgChooseFriendBottomSheetFragment.newInstance(VelrorixSendMsgChooseFriendBottomSheetFragment.MODE_CHOOSE_HEY_NOW_FRIENDS);
        }
        if (msgChooseFriendBottomSheetFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .remove(msgChooseFriendBottomSheetFragment).commit();
        }
        msgChooseFriendBottomSheetFragment.setInitedSelectedFriends(selectedUserInfos);
        msgChooseFriendBottomSheetFragment.show(getSupportFragmentManager(), "choose_receivers_fragment");
    }


    /**
     * With no recipients, the chooser opens instead of sending. Otherwise each entry is emitted on
     * Schedulers.io(), and with no observeOn, onNext and onComplete, including setResult, finish
     * and MainActivity.start, run on that IO thread.
     */
    private void doSendAction() {
        if (selectedUserInfos == null || selectedUserInfos.size() == 0) {
            openChooseFragment();
        } else {
            imgBase64Str = "";
            Observable.fromIterable(selectedUserInfos)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<SelectedUserInfo>() {
                        // The Disposable is stored so onComplete can dispose the subscription.
                        Disposable disposable;
                        boolean haveFriends = false;

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(SelectedUserInfo selectedUserInfo) {

                            // Entries for which isHeyNowItem is false become private chat messages
                            // addressed to their user id.
                            if (!selectedUserInfo.isHeyNowItem()) {
                                haveFriends = true;
                                if (mode == PREVIEW_MODE_PIC) {
                                    String picFilePathStr = "file://" + filePath;
                                    ImageMessage imageMessage = ImageMessage.obtain(Uri.parse(picFilePathStr), Uri.parse(picFilePathStr), true);
                                    MessageSender.sendImage(Conversation.ConversationType.PRIVATE, selectedUserInfo.getUserId(), imageMessage, null);
                                } else if (mode == PREVIEW_MODE_CIRCLE || mode == PREVIEW_MODE_COMMON_VIDEO) {
                                    FileMessage message = FileMessage.obtain(Uri.fromFile(new File(filePath)));
                                    // FileMessage type is "circle_sight" for circle mode and
                                    // "sight" for common video mode.
                                    message.setType((mode == PREVIEW_MODE_CIRCLE) ? "circle_sight" : "sight");

                                    // If handleThumbnail cannot produce a thumbnail, imgBase64Str
                                    // stays "" and the extra carries an empty string.
                                    if (StringUtils.isEmpty(imgBase64Str)) {
                                        handleThumbnail();
                                    }
                                    VelroRixMessageThumbnailExtra extra = new VelroRixMessageThumbnailExtra();
                                    extra.setImageBase64Str(imgBase64Str);

                                    // The thumbnail travels in the message extra as the JSON form
                                    // of VelroRixMessageThumbnailExtra.
                                    message.setExtra(JsonUtils.toJson(extra));

                                    Message msg = Message.obtain(selectedUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, message);
                                    // The send callbacks only print to stdout; nothing here feeds
                                    // the send outcome back into the stream or the UI.
                                    MessageSender.sendMedia(selectedUserInfo.getUserId(), msg, new IRongCallback.ISendMediaMessageCallback() {
                                        @Override
                                        public void onAttached(Message message) {

                                        }

                                        @Override
                                        public void onProgress(Message message, int i) {

                                        }

                                        @Override
                                        public void onSuccess(Message message) {
                                            System.out.println("================" + 1);
                                        }

                                        @Override
                                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                            System.out.println("================" + 1 + errorCode);

                                        }

                                        @Override
                                        public void onCanceled(Message message) {

                                        }
                                    });
                                }
                            } else if (selectedUserInfo.isHeyNowItem()) {
                                if (mode == PREVIEW_MODE_PIC) {
                                    PendingMomentModel pendingMomentModel = new PendingMomentModel(
                                            "image",
                                             filePath,
                                            null
                                    );
                                    VelrorixMomentSendManager.INSTANCE.sendNewVelrorixMoment(pendingMomentModel);
                                } else if (mode == PREVIEW_MODE_CIRCLE) {
                                    PendingMomentModel pendingMomentModel = new PendingMomentModel(
                                            "circle_sight",
                                            filePath,
                                            null
                                    );
                                    VelrorixMomentSendManager.INSTANCE.sendNewVelrorixMoment(pendingMomentModel);
                                } else if (mode == PREVIEW_MODE_COMMON_VIDEO) {
                                    PendingMomentModel pendingMomentModel = new PendingMomentModel(
                                            "sight",
                                            filePath,
                                            null
                                    );
                                    VelrorixMomentSendManager.INSTANCE.sendNewVelrorixMoment(pendingMomentModel);
                                }
                            }

                        }

                        // Errors are swallowed. Under RxJava rules onComplete does not follow
                        // onError, so after an error the activity neither finishes nor navigates.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            // Disposes the subscription once every entry has been processed.
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                            }
                            // fromMode 1 returns RESULT_OK to the caller and closes. fromMode 2
                            // opens MainActivity with argument 2 and closes.
                            if (VelrorixMediaPreviewActivity.this.fromMode == 1) {
                                setResult(RESULT_OK);
                                finish();
                            } else if (VelrorixMediaPreviewActivity.this.fromMode == 2) {
                                MainActivity.start(VelrorixMediaPreviewActivity.this, 2);
                                finish();
                            }
                        }
                    });
        }
    }


    /**
     * Grabs a MINI_KIND frame from the video, scales it so its longer side is at most 240dp while
     * keeping its aspect ratio, saves it as a JPEG, compresses it with Luban, stores the result
     * path in thumbnailFilePath, and stores a Base64 form in imgBase64Str.
     */
    private void handleThumbnail() {
        int maxSize = DensityUtils.dp2px(this, 240);

        Bitmap temp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        // When no frame can be extracted, both thumbnailFilePath and imgBase64Str keep their
        // previous values.
        if (temp == null) {
            return;
        }
        int imgWidth = temp.getWidth();
        int imgHeight = temp.getHeight();

        int newWidth;
        int newHeight;
        // Landscape frames are capped on width, and all others, squares included, on height. For
        // example, with maxSize 720px a 1280×720 frame becomes 720 wide and 720×720/1280 = 405
        // high, while a 640×480 frame stays unchanged.
        if (imgWidth > imgHeight) {
            if (imgWidth > maxSize) {
                newWidth = maxSize;
                newHeight = (int) (imgHeight * maxSize * 1.0 / (imgWidth));
            } else {
                newWidth = imgWidth;
                newHeight = imgHeight;
            }
        } else {
            if (imgHeight > maxSize) {
                newWidth = (int) (imgWidth * maxSize * 1.0 / (imgHeight));
                newHeight = maxSize;
            } else {
                newWidth = imgWidth;
                newHeight = imgHeight;
            }
        }

        // The timestamp in the name keeps repeated calls, such as one per send, from overwriting
        // each other's files.
        String fileName = System.currentTimeMillis() + "_tempFile.jpg";
        Base64FileUtils.saveBitmapToPics(ImageUtils.scaleBitmap(temp, newWidth, newHeight), fileName);
        // This local filePath shadows the field and points to the saved JPEG, not to the video.
        String filePath = StorageUtils.getPicFilePath(AppContextHolder.getContext(), fileName);
        String compressedCacheDirStr = FileUtils.getCacheDirsPath(AppContextHolder.getContext(), "pics");
        List<File> compressedFiles;
        try {
            compressedFiles = Luban.with(this).load(filePath).ignoreBy(100).setTargetDir(compressedCacheDirStr).get();
            File tempfile = new File(filePath);
            if (compressedFiles != null && compressedFiles.size() > 0) {
                // The uncompressed JPEG is deleted only when Luban wrote a different file. When
                // Luban returns the same path, that file is the thumbnail and must stay.
                if (!compressedFiles.get(0).getAbsolutePath().equals(filePath) && tempfile.exists()) {
                    tempfile.delete();
                }
                try {
                    // If Base64 encoding fails, imgBase64Str keeps its previous value while
                    // thumbnailFilePath is still updated.
                    imgBase64Str = Base64FileUtils.compressToBase64(compressedFiles.get(0), 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                thumbnailFilePath = compressedFiles.get(0).getAbsolutePath();
            }
        } catch (IOException e) {
            // An IOException from Luban shows an error toast and finishes the activity, whether
            // the call came from the preview setup or from a send.
            e.printStackTrace();
            ToastUtils.makeErrorText(this, "录制失败").show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Detaches the player's callbacks before the default back handling so they no longer reach
        // this activity while it closes.
        videoPreview.setVideoAllCallBack(null);
        super.onBackPressed();
    }
}
