/*
 * Lets the user edit their profile (nickname, living city and avatar) and save it to the server,
 * while gender and birthday only show a dialog with a contact option. Edits are held in the
 * activity's fields, seeded from the cached account, and the title bar's save button sends them. A
 * new avatar runs camera or gallery, then a crop screen, then compression, and its local path is
 * uploaded first. The returned URL then goes into the profile request. Each step reports back
 * through onActivityResult, keyed by the request codes. A successful save refreshes the cached
 * account and closes the page.
 */
package xyz.velrorix.android.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.lib.permission.PermissionCallback;
import com.velrorix.lib.permission.PermissionManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.engine.GlideImageEngine;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.request.account.CompleteAccountInfoRequest;
import xyz.velrorix.android.service.response.account.AccountResponse;
import xyz.velrorix.android.service.response.account.AvatarUploadResponse;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.VelrorixCropImgActivity;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.dialog.VelroRixBaseDialog;
import xyz.velrorix.android.ui.widget.picker.citypicker.CityChooserBottomSheetFragment;
import xyz.velrorix.android.ui.widget.picker.imgpicker.ImgChooserMenuBottomSheetFragment;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.UserInfo;
import xyz.velrorix.android.util2.FilePathUtils;
import xyz.velrorix.android.util2.LogUtils;

public class SettingUserProfileActivity extends VelroRixBaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell apart results from the nickname editor,
     * camera, gallery picker and crop screen.
     */
    private static int REQUEST_CODE_NICK_NAME = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_CHOOSE_PIC = 3;
    private static final int REQUEST_CODE_CROP_IMG = 4;

    private VelroRixCommonTitleBar titleBar;

    /**
     * Set by a city choice and by every RESULT_OK result; when true, back asks before leaving
     * instead of closing at once.
     */
    private boolean isChanged = false;

    private TextView tvGender;
    private TextView tvNickName;
    private TextView tvCity;
    private TextView tvBirthday;
    private TextView tvUserNickName;

    private CityChooserBottomSheetFragment cityChooserBottomSheetFragment;

    /**
     * Values sent on save, seeded from the cached account in initViews and overwritten as the user
     * edits.
     */
    private String nickName = "";
    private String city = "";
    private String birthday = "";
    private String avatarUrl = "";

    private ImageView avatarView;

    /**
     * Points first at the cropped image, then at its compressed copy; avatarChanged makes save
     * upload this file before the profile request.
     */
    private String avatarLocalPath;
    private boolean avatarChanged = false;

    /**
     * Where the camera writes its photo; kept in the saved state so the crop step still finds it
     * if this page is recreated while the camera is open.
     */
    private String cameraFilePath;

    private String cropFilePath;

    public static void start(Activity activity) {
        Intent intent = buildIntent(activity);
        activity.startActivity(intent);
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, SettingUserProfileActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_user_profile_setting);
        if (savedInstanceState != null) {
            // 相机应用打开期间本页可能被系统回收，拍好的照片仍要交给裁剪
            cameraFilePath = savedInstanceState.getString("camera_file_path");
        }

        initViews();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        avatarView = findViewById(R.id.avatar);
        cropFilePath = getFilesDir() + File.separator + "images" + File.separator + System.currentTimeMillis() + ".jpg";

        // The right-hand title bar button is the only path that sends edits to the server.
        titleBar.addTextBtn(VelroRixCommonTitleBar.BTN_RIGHT, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
            }
        });
        LinearLayout llLayoutNiagName = findViewById(R.id.nickname_entrance);
        llLayoutNiagName.setOnClickListener(this);
        tvUserNickName = llLayoutNiagName.findViewById(R.id.tv_user_nick_name);
        LinearLayout llLayoutGender = findViewById(R.id.gender_entrance);
        llLayoutGender.setOnClickListener(this);

        LinearLayout llLayoutBirthday = findViewById(R.id.birthday_entrance);
        llLayoutBirthday.setOnClickListener(this);
        RelativeLayout avatarLayout = findViewById(R.id.layout_avatar);
        avatarLayout.setOnClickListener(this);

        final View livePlaceLayout = findViewById(R.id.live_place_entrance);
        livePlaceLayout.setOnClickListener(this);

        tvGender = findViewById(R.id.tv_gender);
        tvNickName = findViewById(R.id.tv_user_nick_name);
        tvCity = findViewById(R.id.tv_city);
        tvBirthday = findViewById(R.id.tv_birthday);

        nickName = AccountManager.getAccount().getNickname();
        city = AccountManager.getAccount().getCity();
        birthday = AccountManager.getAccount().getBirthday();
        avatarUrl = AccountManager.getAccount().getAvatar();
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(this,
                AccountManager.getAccount().getAvatar(), avatarView, R.mipmap.velrorix_img_placeholder);
        tvCity.setText(city);
        tvNickName.setText(nickName);
        tvBirthday.setText(birthday);
        // Any gender value other than a case-insensitive "MALE", null included, is shown as
        // female.
        tvGender.setText("MALE".equalsIgnoreCase(AccountManager.getAccount().getGender()) ? "男" : "女");
        cityChooserBottomSheetFragment = CityChooserBottomSheetFragment.newInstance(CityChooserBottomSheetFragment.MODE_CHANGE);
        cityChooserBottomSheetFragment.setCityChooseListener(new CityChooserBottomSheetFragment.OnCityChooseListener() {
            @Override
            public void onChoose(String province, String city) {
                // The city is stored as province and city joined by one space, e.g. province "A"
                // and city "B" give "A B", which is the string later sent on save.
                SettingUserProfileActivity.this.city = province + " " + city;
                tvCity.setText(SettingUserProfileActivity.this.city);
                isChanged = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nickname_entrance: {
                EditNickNameActivity.startForResult(this, nickName, REQUEST_CODE_NICK_NAME);
                break;
            }
            case R.id.gender_entrance: {
                // Gender (1) and birthday (2) can't be edited here; the number only chooses the
                // hint text of the contact dialog.
                showAssistantDialog(1);
                break;
            }
            case R.id.birthday_entrance: {
                showAssistantDialog(2);
                break;
            }
            case R.id.layout_avatar: {
                changeAvatar();
                break;
            }
            case R.id.live_place_entrance: {
                if (cityChooserBottomSheetFragment != null) {
                    cityChooserBottomSheetFragment.show(getSupportFragmentManager(), "city_choose_dialog_fragment");
                }
                break;
            }
            default: {
                break;
            }

        }
    }

    /**
     * Saves in one or two network steps: with a new avatar the file is uploaded first and the
     * profile request runs only after that succeeds; otherwise the profile request runs at once.
     */
    private void updateUserInfo() {
        LogUtils.info(getClass().getName(), "avatar " + avatarUrl);
        LogUtils.info(getClass().getName(), "nickname " + nickName);
        LogUtils.info(getClass().getName(), "city " + city);

        showLoading(false);
        if (avatarChanged) {
            File file = new File(avatarLocalPath);
            // The file goes as a multipart part named "avatar", carrying the file's own name.
            RequestBody avatar = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part avatarPart = MultipartBody.Part.createFormData("avatar", file.getName(), avatar);
            ServiceFactory.create(VelroRixUserService.class).uploadAvatar(avatarPart).enqueue(this, new BizCallback<AvatarUploadResponse>(this) {
                @Override
                public void onBizSuccess(AvatarUploadResponse response) {
                    // The upload may finish after the page is gone, so the follow-up request is
                    // only sent while the activity is still alive.
                    if (!ActivityUtils.isActivityAlive(SettingUserProfileActivity.this)) {
                        return;
                    }
                    // The server's returned URL replaces the old avatar URL, so the profile
                    // request points at the new image.
                    avatarUrl = response.getData();
                    doUpdateUserInfo();
                }

                @Override
                public void onError(Call<AvatarUploadResponse> call, ErrorInfo errorInfo) {
                    super.onError(call, errorInfo);
                    // On upload failure the loading indicator is hidden and no profile request is
                    // sent, so the user can press save again.
                    hideUncancelableLoading();
                }
            });
        } else {
            doUpdateUserInfo();
        }

    }

    /**
     * Sends nickname, birthday, avatar URL and city as they stand; gender is not part of the
     * request.
     */
    private void doUpdateUserInfo() {
        CompleteAccountInfoRequest request = new CompleteAccountInfoRequest();
        request.setNickname(nickName);
        request.setBirthday(birthday);
        request.setAvatar(avatarUrl);
        request.setCity(city);
        ServiceFactory.create(VelroRixUserService.class).completeAccountInfo(request).enqueue(this, new BizCallback<AccountResponse>(this) {
            @Override
            public void onBizSuccess(AccountResponse response) {
                // The server's account replaces the cached one before the page closes, so other
                // screens read the saved values.
                AccountManager.updateAccount(response.getData());
                finish();
            }

            @Override
            public void onComplete(Call<AccountResponse> call) {
                super.onComplete(call);
                hideUncancelableLoading();
            }
        });
    }

    private void changeAvatar() {
        ImgChooserMenuBottomSheetFragment bottomSheetFragment = ImgChooserMenuBottomSheetFragment.newInstance();
        bottomSheetFragment.setClickListener(new ImgChooserMenuBottomSheetFragment.OnMenuItemClickListener() {
            @Override
            public void onCameraClick() {
                // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE; if either is
                // denied nothing happens.
                PermissionManager.requestPermissions(SettingUserProfileActivity.this, new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        takePhoto();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {

                    }
                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }

            @Override
            public void onAlblumClick() {
                PermissionManager.requestPermissions(SettingUserProfileActivity.this, new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        // Opens the gallery picker for a single image with in-picker capture off;
                        // the pick comes back to onActivityResult under REQUEST_CODE_CHOOSE_PIC.
                        Matisse.from(SettingUserProfileActivity.this).choose(MimeType.ofImage()).countable(true).
                                capture(false).maxSelectable(1).
                                addFilter(new Filter() {
                                    @Override
                                    protected Set<MimeType> constraintTypes() {
                                        return null;
                                    }

                                    @Override
                                    public IncapableCause filter(Context context, Item item) {
                                        return null;
                                    }
                                }).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).thumbnailScale
                                (0.85f).imageEngine(new GlideImageEngine()).forResult(REQUEST_CODE_CHOOSE_PIC);

                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            @Override
            public void onCancelClick() {
            }
        });
        bottomSheetFragment.show(getSupportFragmentManager(), "pic_choose_dialog_fragment");
    }


    /**
     * 跳转到摄像头拍照
     */
    private void takePhoto() {
        // A timestamped file name under the app's private files directory, so each shot gets its
        // own file.
        cameraFilePath = getFilesDir() + File.separator + "files" + File.separator + System.currentTimeMillis() + ".jpg";
        Intent intentFromCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 存储照片文件
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri(cameraFilePath));
        // Lets the camera app read and write the content URI passed in EXTRA_OUTPUT.
        intentFromCapture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                .FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
    }

    /**
     * Makes the photo's parent directories if needed and returns a URI the camera app can write
     * to.
     */
    protected Uri getOutputMediaFileUri(String path) {
        Uri imageUri;
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // 5.0 起系统把 EXTRA_OUTPUT 的写权限授给相机应用，私有目录里的文件要经 FileProvider 交出去
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The authority is the package name plus ".fileprovider" and must match a provider
            // declared for this app, or getUriForFile throws.
            imageUri = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * Shows a non-dismissable-by-outside-touch dialog whose hint text depends on type: 1 for
     * gender, anything else for birthday.
     */
    private void showAssistantDialog(int type) {
        String message = type == 1 ? "若性别信息有误，可以联系Lumo Team修改哦～" : "若出生日期信息有误，可以联系Lumo Team修改哦～";
        final VelroRixBaseDialog dialog = new VelroRixBaseDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_contact_assistant, null);
        TextView dialogSureBtn = contentView.findViewById(R.id.dialog_sure_btn);
        TextView dialogHint = contentView.findViewById(R.id.dialog_hint);
        TextView dialogContactTextBtn = contentView.findViewById(R.id.dialog_contact_btn);
        dialogHint.setText(message);
        dialogSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogContactTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a private chat through RongIM with the id from UserInfo and the given
                // title.
                RongIM.getInstance().startConversation(SettingUserProfileActivity.this, Conversation.ConversationType.PRIVATE,
                        UserInfo.INSTANCE.getUserId(), "Lumo团队");
            }
        });

        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera path so onCreate can restore it after the system recreates the page.
        outState.putString("camera_file_path", cameraFilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; every OK result, from any step, counts as an edit.
        if (resultCode == Activity.RESULT_OK) {
            isChanged = true;
            if (requestCode == REQUEST_CODE_NICK_NAME) {
                // The editor returns the new nickname, which updates both the label and the value
                // sent on save.
                String nickName = data.getStringExtra(EditNickNameActivity.NICK_NAME);
                tvUserNickName.setText(nickName);
                this.nickName = nickName;
            } else if (requestCode == REQUEST_CODE_CHOOSE_PIC) {
                List<Uri> uris = Matisse.obtainResult(data);
                // Only the first picked URI is used; it is turned into a file path and passed on
                // to the crop screen.
                if (uris != null && uris.size() > 0) {
                    startActivityForResult(VelrorixCropImgActivity.buildIntent(SettingUserProfileActivity.this,
                            FilePathUtils.getPath(SettingUserProfileActivity.this, uris.get(0))), REQUEST_CODE_CROP_IMG);
                }
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // The camera result brings no data, so the crop screen is given the path chosen in
                // takePhoto.
                startActivityForResult(VelrorixCropImgActivity.buildIntent(SettingUserProfileActivity.this,
                        cameraFilePath), REQUEST_CODE_CROP_IMG);
            } else if (requestCode == REQUEST_CODE_CROP_IMG) {
                // Marks the avatar for upload on the next save, then compresses the cropped file
                // and shows it.
                avatarChanged = true;
                avatarLocalPath = data.getStringExtra(VelrorixCropImgActivity.KEY_CROPED_RESULT_PATH);
                compressImgAndLoad();
            }
        }
    }

    /**
     * Compresses the avatar file into a private "images/compress" directory, creating it first,
     * then shows the result.
     */
    private void compressImgAndLoad() {
        String outputPath = getFilesDir() + File.separator + "images" + File.separator + "compress";
        final File outputFile = new File(outputPath);
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }

        // Luban skips compressing files of 100 KB or less, and writes its output into the target
        // directory.
        Luban.with(this)
                .load(avatarLocalPath)
                .ignoreBy(100)
                .setTargetDir(outputPath)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIF files are kept out of compression.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                // From here on, save uploads the compressed file rather than the cropped one.
                avatarLocalPath = file.getAbsolutePath();
                loadAvatar(Uri.fromFile(new File(file.getAbsolutePath())));
            }

            @Override
            public void onError(Throwable e) {
                // On failure avatarLocalPath still points at the cropped image, so save uploads
                // that file, but the avatar view is not refreshed.
                e.printStackTrace();
            }
        }).launch();
    }

    private void loadAvatar(Uri result) {
        String path = FilePathUtils.getPath(SettingUserProfileActivity.this, result);
        String avatarPath = "file://" + path;
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(SettingUserProfileActivity.this, avatarPath, avatarView, R.mipmap.velrorix_img_placeholder);
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits lead to a confirm dialog rather than closing at once.
        if (isChanged) {
            showEditDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirming closes the page and drops the edits; cancelling only closes the dialog and keeps
     * the user on the page.
     */
    private void showEditDialog() {
        final VelroRixBaseDialog dialog = new VelroRixBaseDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_exist_edit_profile, null);
        TextView dialogCancelBtn = contentView.findViewById(R.id.dialog_cancel_btn);
        TextView dialogSureBtn = contentView.findViewById(R.id.dialog_sure_btn);


        dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog.setContentView(contentView);
        dialog.show();
    }
}
