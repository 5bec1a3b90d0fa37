/*
 * A three-page sign-up wizard that collects a nickname, then gender, birthday and city, then an
 * avatar, and submits them to the account service. The pages share state through the activity's
 * string fields, and the pager's position is mirrored in currentItem, which the next and back
 * handlers use to move by one page. The avatar comes from the camera or the Matisse album picker
 * and goes through the crop activity and Luban compression, and the resulting file is previewed.
 * The upload button then runs two requests in order: a multipart avatar upload, then a
 * complete-account-info request carrying the returned avatar value. On success the account is
 * stored, a login broadcast is sent, the main screen opens and this activity finishes.
 */
package xyz.velrorix.android.ui.sign;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.lib.permission.PermissionCallback;
import com.velrorix.lib.permission.PermissionManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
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
import xyz.velrorix.android.ui.adapter.MyViewPagerAdapter;
import xyz.velrorix.android.ui.widget.EnglishCharFilter;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelroRixViewPager;
import xyz.velrorix.android.ui.widget.dialog.VelroRixBaseDialog;
import xyz.velrorix.android.ui.widget.picker.citypicker.CityChooserBottomSheetFragment;
import xyz.velrorix.android.ui.widget.picker.imgpicker.ImgChooserMenuBottomSheetFragment;
import xyz.velrorix.android.ui.widget.picker.timepicker.CustomDatePicker;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.DateUtils;
import xyz.velrorix.android.util2.FilePathUtils;
import xyz.velrorix.android.util2.StringUtils;

/**
 * Holds the wizard state across pages; each page view is inflated once in initViews and kept for
 * the life of the activity.
 */
public class CompleteUserInfoMainActivity extends VelroRixBaseActivity {

    private VelroRixViewPager viewPager;
    private VelroRixCommonTitleBar titleBar;
    private TextView birthdayTv;
    private TextView cityTv;

    private PagerAdapter pagerAdapter;

    /**
     * The three request codes only need to be distinct; onActivityResult uses them to tell album,
     * camera and crop results apart.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_CHOOSE_PIC = 2;
    private static final int REQUEST_CODE_CROP_IMG = 19;

    private View nameView;
    private View avatarView;
    private View genderView;

    private CustomDatePicker mDatePicker;
    private CityChooserBottomSheetFragment cityChooserBottomSheetFragment;

    /**
     * The order of this list fixes the page indices: 0 is the nickname, 1 is gender, birthday and
     * city, and 2 is the avatar. Every currentItem + 1 and currentItem - 1 step relies on that
     * order.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * Changed only in onPageSelected, so it always follows the pager rather than the buttons that
     * asked for a page change.
     */
    private int currentItem = 0;

    /**
     * An empty string means the value has not been chosen yet; updateSecondNextBtn tests for this
     * with StringUtils.isEmpty.
     */
    private String nickName = "";
    private String gender = "";
    private String avatar = "";
    /**
     * First holds the path returned by the crop activity, then is overwritten with the compressed
     * file's path. The upload button reads whichever value is current.
     */
    private String avatarLocalPath = "";
    private String birthday = "";
    private String city = "";

    /**
     * Kept in the saved instance state so that a camera result arriving after the activity is
     * recreated can still find the photo.
     */
    private String cameraFilePath;
    private String cropFilePath;

    public static void start(Activity context) {
        Intent intent = buildIntent(context);
        context.startActivity(intent);
    }

    /**
     * The intent carries no extras; the wizard always starts empty on page 0.
     */
    public static Intent buildIntent(Activity context) {
        return new Intent(context, CompleteUserInfoMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_sign_up);
        if (savedInstanceState != null) {
            // 相机应用打开期间本页可能被系统回收，拍好的照片仍要交给裁剪
            cameraFilePath = savedInstanceState.getString("camera_file_path");
        }

        viewPager = (VelroRixViewPager) findViewById(R.id.vp);
        titleBar = (VelroRixCommonTitleBar) findViewById(R.id.titlebar);

        initViews();

        // Builds a timestamped path of the form <filesDir>/images/<millis>.jpg.
        cropFilePath = new StringBuilder(getFilesDir().toString())
                .append(File.separator)
                .append("images")
                .append(File.separator)
                .append(System.currentTimeMillis())
                .append(".jpg")
                .toString();

        // The adapter serves the views already inflated in viewList, so this must run after
        // initViews.
        pagerAdapter = new MyViewPagerAdapter(viewList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentItem);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentItem = i;
                // On the first page the left title button is removed, so no back arrow shows. On
                // later pages the buttons are cleared before a new back listener is set, so
                // repeated page changes don't stack listeners.
                if (currentItem == 0) {
                    titleBar.removeAllButtons(VelroRixCommonTitleBar.BTN_LEFT);
                } else {
                    titleBar.removeAllButtons(VelroRixCommonTitleBar.BTN_LEFT);
                    titleBar.setLeftBackListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Goes back one page, and only finishes the activity if the step would
                            // fall below index 0.
                            int newCurrentItem = currentItem - 1;
                            if (newCurrentItem < 0) {
                                finish();
                            } else {
                                viewPager.setCurrentItem(newCurrentItem);
                            }
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initViews() {
        // Each init method both inflates its page and stores widget references such as birthdayTv
        // and cityTv in fields. The listeners created here read those fields later.
        nameView = initName();
        genderView = initBasicInfo();
        avatarView = initAvatarInfo();
        viewList.add(nameView);
        viewList.add(genderView);
        viewList.add(avatarView);

        // Runs after the pages exist, because the picker's callback writes to birthdayTv. The
        // birthday click handler only touches mDatePicker when tapped, so creating the picker last
        // is enough.
        initDatePicker();
    }

    private View initName() {

        View nameInfo = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_complete_user_info_step_1_user_name, null);
        final EditText nickNameEdt = (EditText) nameInfo.findViewById(R.id.user_name);
        final TextView nextBtn = (TextView) nameInfo.findViewById(R.id.btn_next);

        // setFilters replaces any filters declared in the layout, so this filter is the only one
        // applied to the nickname.
        nickNameEdt.setFilters(new InputFilter[]{new EnglishCharFilter(22)});

        nickNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

                // The weighted length adds StringUtils.getWideCharCount to the plain length. For
                // example, "ab" gives 2 + 0 = 2 and enables the button, while "a" gives 1 and
                // leaves it disabled unless getWideCharCount counts that character.
                int length = text.length() + StringUtils.getWideCharCount(text);
                if (!TextUtils.isEmpty(text) && length >= 2) {
                    nextBtn.setEnabled(true);

                    // A fresh click listener is set on every qualifying change. Each one only
                    // advances one page, so replacing it has no other effect.
                    nextBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            viewPager.setCurrentItem(currentItem + 1);
                        }
                    });
                } else {
                    nextBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updated on every edit, even while the button is disabled, so nickName always
                // matches the field's current text.
                nickName = s.toString();
            }
        });
        return nameInfo;
    }

    private View initBasicInfo() {

        final View baseInfo = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_complete_user_info_step_2_base_info, null);
        birthdayTv = (TextView) baseInfo.findViewById(R.id.birthday_tv);
        cityTv = (TextView) baseInfo.findViewById(R.id.city_tv);

        final TextView nextBtn = (TextView) baseInfo.findViewById(R.id.btn_next);
        final RadioGroup radioGroup = (RadioGroup) baseInfo.findViewById(R.id.gender_radio_group);
        final RadioButton maleBtn = (RadioButton) baseInfo.findViewById(R.id.gender_male);
        final RadioButton femaleBtn = (RadioButton) baseInfo.findViewById(R.id.gender_female);

        // setCompoundDrawables draws nothing unless bounds are set, so each icon gets bounds from
        // its minimum size before it is attached.
        Drawable maleUnCheckDrawable = getResources().getDrawable(R.mipmap.icon_male_white);

        maleUnCheckDrawable.setBounds(0, 0, maleUnCheckDrawable.getMinimumWidth(), maleUnCheckDrawable.getMinimumHeight());
        maleBtn.setCompoundDrawables(maleUnCheckDrawable, null, null, null);

        // Created once here and reused by showSheetDialog, so its listener is set a single time.
        cityChooserBottomSheetFragment = CityChooserBottomSheetFragment.newInstance(CityChooserBottomSheetFragment.MODE_CHOOSE);
        cityChooserBottomSheetFragment.setCityChooseListener(new CityChooserBottomSheetFragment.OnCityChooseListener() {
            @Override
            public void onChoose(String province, String name) {
                // The stored city is the province and city name joined by a space, for example
                // "Guangdong Shenzhen". The same string is shown and later sent in the request.
                city = province + " " + name;
                cityTv.setText(city);
                updateSecondNextBtn();
            }
        });



        // Sets gender to "male" or "female" and swaps the two radio icons between their checked
        // and unchecked drawables. Any other id leaves gender unchanged, but the button state is
        // still refreshed.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(checkedId == R.id.gender_male) {
                    gender = "male";
                    Drawable maleCheckDrawable = getResources().getDrawable(R.mipmap.icon_male);
                    maleCheckDrawable.setBounds(0, 0, maleCheckDrawable.getMinimumWidth(), maleCheckDrawable.getMinimumHeight());
                    maleBtn.setCompoundDrawables(maleCheckDrawable, null, null, null);

                    Drawable femaleUnCheckDrawable = getResources().getDrawable(R.mipmap.icon_female_white);
                    femaleUnCheckDrawable.setBounds(0, 0, maleCheckDrawable.getMinimumWidth(), maleCheckDrawable.getMinimumHeight());
                    femaleBtn.setCompoundDrawables(femaleUnCheckDrawable, null, null, null);
                } else if(checkedId == R.id.gender_female) {
                    Drawable maleUnCheckDrawable = getResources().getDrawable(R.mipmap.icon_male_white);
                    maleUnCheckDrawable.setBounds(0, 0, maleUnCheckDrawable.getMinimumWidth(), maleUnCheckDrawable.getMinimumHeight());
                    maleBtn.setCompoundDrawables(maleUnCheckDrawable, null, null, null);

                    Drawable femaleCheckDrawable = getResources().getDrawable(R.mipmap.icon_female);
                    femaleCheckDrawable.setBounds(0, 0, maleUnCheckDrawable.getMinimumWidth(), maleUnCheckDrawable.getMinimumHeight());
                    femaleBtn.setCompoundDrawables(femaleCheckDrawable, null, null, null);

                    gender = "female";
                }

                updateSecondNextBtn();
            }
        });

        baseInfo.findViewById(R.id.birthday_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no birthday chosen yet, the picker opens on 2000-01-01. After that it opens
                // on the stored string, which is in DateUtils.formatDate's format.
                if (StringUtils.isEmpty(birthday)) {
                    mDatePicker.show(DateUtils.parseDate("2000-01-01", false));
                } else {
                    mDatePicker.show(birthday);
                }
            }
        });

        baseInfo.findViewById(R.id.city_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSheetDialog();
            }
        });

        // The next button does not move the pager itself; moving to the avatar page happens only
        // when the user confirms in showConfirmDialog.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmDialog();
            }
        });
        return baseInfo;
    }

    private void showConfirmDialog() {
        final VelroRixBaseDialog dialog = new VelroRixBaseDialog(this);
        // Outside touches cannot dismiss the dialog, so the user has to choose cancel or sure.
        // Cancel keeps the current page.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_save_gender_basic_info, null);
        TextView cancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_btn);
        TextView sureBtn = (TextView) view.findViewById(R.id.dialog_sure_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Advances before dismissing. The dialog holds no state, so the order only affects
                // what the user sees.
                viewPager.setCurrentItem(currentItem + 1);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Called from the gender, birthday and city callbacks. The button is enabled only when all
     * three values are non-empty, and any empty one disables it again.
     */
    private void updateSecondNextBtn() {

        // Looked up from genderView on each call rather than kept in a field, since the callbacks
        // outlive initBasicInfo's local variables.
        TextView nextBtn = (TextView) genderView.findViewById(R.id.btn_next);
        if (nextBtn == null) {
            return;
        }

        if (!StringUtils.isEmpty(gender)
                && !StringUtils.isEmpty(birthday)
                && !StringUtils.isEmpty(city)) {

            nextBtn.setEnabled(true);
        } else {
            nextBtn.setEnabled(false);
        }
    }

    private View initAvatarInfo() {

        final View avatarInfo = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_complete_user_info_step_3_avatar, null);
        final TextView uploadBtn = (TextView) avatarInfo.findViewById(R.id.btn_next);
        RelativeLayout avatarLayout = (RelativeLayout) avatarInfo.findViewById(R.id.layout_avatar);
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new menu fragment is created on each tap. Its callbacks only ask for
                // permissions, and the actual image arrives later through onActivityResult.
                ImgChooserMenuBottomSheetFragment imgChooserDialogFragment = ImgChooserMenuBottomSheetFragment.newInstance();
                imgChooserDialogFragment.setClickListener(new ImgChooserMenuBottomSheetFragment.OnMenuItemClickListener() {
                    @Override
                    public void onCameraClick() {
                        // The camera path asks for both camera and external-storage write
                        // permissions. takePhoto runs only if the callback reports them granted,
                        // and a denial does nothing.
                        PermissionManager.requestPermissions(CompleteUserInfoMainActivity.this, new PermissionCallback() {
                            @Override
                            public void onGranted(List<String> grantPermissions) {

                                takePhoto();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    @Override
                    public void onAlblumClick() {
                        PermissionManager.requestPermissions(CompleteUserInfoMainActivity.this, new PermissionCallback() {
                            @Override
                            public void onGranted(List<String> grantPermissions) {

                                // Opens the album limited to images, with at most one selection
                                // and no in-picker capture. The chosen Uri returns under
                                // REQUEST_CODE_CHOOSE_PIC.
                                Matisse.from(CompleteUserInfoMainActivity.this)
                                        .choose(MimeType.ofImage())
                                        .countable(true)
                                        .capture(false)
                                        .maxSelectable(1)
                                        .addFilter(new Filter() {

                                            @Override
                                            public IncapableCause filter(Context context, Item item) {
                                                return null;
                                            }

                                            @Override
                                            protected Set<MimeType> constraintTypes() {
                                                return null;
                                            }
                                        })
                                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                        .thumbnailScale(0.85f)
                                        .imageEngine(new GlideImageEngine())
                                        .forResult(REQUEST_CODE_CHOOSE_PIC);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                imgChooserDialogFragment.show(getSupportFragmentManager(), "pic_choose_dialog_fragment");
            }
        });

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loading indicator stays up across both requests. It is hidden in the
                // upload's onError, or in the second request's onComplete.
                showLoading(false);
                // Relies on avatarLocalPath holding the compressed file. Enabling this button
                // happens in the compression success callback, which sets that path first.
                File file = new File(avatarLocalPath);
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The file is sent as a multipart form part named "avatar" with the file's own
                // name.
                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("avatar", file.getName(), requestBody);

                ServiceFactory.create(VelroRixUserService.class)
                        .uploadAvatar(body)
                        .enqueue(CompleteUserInfoMainActivity.this, new BizCallback<AvatarUploadResponse>(CompleteUserInfoMainActivity.this) {
                            @Override
                            public void onBizSuccess(AvatarUploadResponse response) {
                                // Stops the chain if the activity is gone, since the rest touches
                                // this activity and starts another screen.
                                if (!ActivityUtils.isActivityAlive(CompleteUserInfoMainActivity.this)) {
                                    return;
                                }

                                // The upload response's data becomes the avatar value in the
                                // account request, so the second request can only start after the
                                // upload succeeds.
                                avatar = response.getData();

                                // Sends every value gathered by the three pages in one request.
                                // Page 2's checks ensure gender, birthday and city are non-empty,
                                // and page 1's ensure the nickname was long enough.
                                CompleteAccountInfoRequest requestParams = new CompleteAccountInfoRequest();
                                requestParams.setNickname(nickName);
                                requestParams.setGender(gender);
                                requestParams.setBirthday(birthday);
                                requestParams.setAvatar(avatar);
                                requestParams.setCity(city);

                                ServiceFactory.create(VelroRixUserService.class)
                                        .completeAccountInfo(requestParams)
                                        .enqueue(CompleteUserInfoMainActivity.this, new BizCallback<AccountResponse>(CompleteUserInfoMainActivity.this) {
                                            @Override
                                            public void onBizSuccess(AccountResponse response) {

                                                // The account is stored before the login broadcast,
                                                // so receivers see the new account. finish removes
                                                // the wizard from the back stack.
                                                AccountManager.updateAccount(response.getData());
                                                AccountStateReceiver.sendLogin(CompleteUserInfoMainActivity.this);
                                                MainActivity.start(CompleteUserInfoMainActivity.this);
                                                finish();
                                            }

                                            @Override
                                            public void onComplete(Call<AccountResponse> call) {
                                                super.onComplete(call);
                                                hideUncancelableLoading();
                                            }
                                        });
                            }

                            @Override
                            public void onError(Call<AvatarUploadResponse> call, ErrorInfo errorInfo) {
                                super.onError(call, errorInfo);
                                hideUncancelableLoading();
                            }
                        });
            }
        });

        return avatarInfo;
    }

    /**
     * Each capture gets a new timestamped path under <filesDir>/files, stored in cameraFilePath so
     * the camera result branch can hand it to the crop activity.
     */
    private void takePhoto() {
        //调用相机拍照
        cameraFilePath = new StringBuilder(getFilesDir().toString())
                .append(File.separator)
                .append("files")
                .append(File.separator)
                .append(System.currentTimeMillis())
                .append(".jpg")
                .toString();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri(cameraFilePath));
        // Lets the camera app read and write the content Uri that points into this app's private
        // storage.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 创建文件夹
     */
    public static String createDir(String filePath) {
        try {
            File file = new File(filePath);
            if (file.getParentFile().exists()) {
                file.mkdir();
                return file.getAbsolutePath();
            } else {
                createDir(file.getParentFile().getAbsolutePath());
                file.mkdir();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 创建文件
     */
    public static String createFile(File file) {
        try {
            if (file.getParentFile().exists()) {
                file.createNewFile();
                return file.getAbsolutePath();
            } else {
                createDir(file.getParentFile().getAbsolutePath());
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Makes the parent directory first, so the camera app has somewhere to write the file.
     */
    protected Uri getOutputMediaFileUri(String path) {

        File targetFile = new File(path);
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }

        // 5.0 起系统把 EXTRA_OUTPUT 的写权限授给相机应用，私有目录里的文件要经 FileProvider 交出去
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The authority is the package name plus ".fileprovider", which has to match a
            // FileProvider declared for this app, or getUriForFile cannot build the Uri.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", targetFile);
        } else {
            return Uri.fromFile(targetFile);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putString("camera_file_path", cameraFilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_PIC && resultCode == Activity.RESULT_OK) {
            List<Uri> result = Matisse.obtainResult(data);
            // An empty or missing selection is ignored; otherwise only the first Uri is used,
            // matching maxSelectable(1).
            if (result == null || result.size() <= 0) {
                return;
            }

            // The crop activity takes a file path, so the album's content Uri is turned into a
            // path by FilePathUtils first.
            Intent cropIntent = VelrorixCropImgActivity.buildIntent(CompleteUserInfoMainActivity.this, FilePathUtils.getPath(this, result.get(0)));
            startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMG);
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {

            Intent cropIntent = VelrorixCropImgActivity.buildIntent(CompleteUserInfoMainActivity.this, cameraFilePath);
            startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMG);
        } else if (requestCode == REQUEST_CODE_CROP_IMG && resultCode == Activity.RESULT_OK) {

            // Relies on the crop activity returning its output path under KEY_CROPED_RESULT_PATH.
            avatarLocalPath = data.getStringExtra(VelrorixCropImgActivity.KEY_CROPED_RESULT_PATH);
            compressImgAndLoad();
        }
    }

    private void compressImgAndLoad() {

        // Compressed files go to <filesDir>/images/compress, created here if missing, because
        // Luban writes into this target directory.
        String compressPath = new StringBuilder(getFilesDir().toString())
                .append(File.separator)
                .append("images")
                .append(File.separator)
                .append("compress")
                .toString();

        File file = new File(compressPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Luban.with(this)
                .load(avatarLocalPath)
                .ignoreBy(100)
                .setTargetDir(compressPath)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Only non-empty paths not ending in ".gif" (case-insensitive) are passed
                        // to compression.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {

                        // The returned file replaces the cropped path, so the upload sends the
                        // compressed copy. The preview and the upload button are updated only
                        // after this succeeds.
                        avatarLocalPath = file.getAbsolutePath();
                        loadAvatar(Uri.fromFile(file));
                        TextView nextBtn = (TextView) avatarView.findViewById(R.id.btn_next);
                        nextBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // A compression failure is only logged; the preview and the button are
                        // left as they were.
                        e.printStackTrace();
                    }
                }).launch();
    }

    private void loadAvatar(Uri localPath) {

        ImageView avatar = (ImageView) avatarView.findViewById(R.id.avatar_pic);
        String realPath = new StringBuffer("file://").append(FilePathUtils.getPath(CompleteUserInfoMainActivity.this, localPath)).toString();
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(CompleteUserInfoMainActivity.this, realPath, avatar, R.mipmap.velrorix_img_placeholder);
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never closes the wizard. On pages 1 and 2 it steps back one
        // page, and on page 0 it does nothing.
        if (currentItem != 0) {
            viewPager.setCurrentItem(currentItem - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁弹出框
        if (mDatePicker != null) {
            mDatePicker.onDestroy();
        }
    }

    private void initDatePicker() {
        // The selectable range runs from 1980-01-01 up to the moment the picker is created.
        long beginTimestamp = DateUtils.parseDate("1980-01-01", false);
        long endTimestamp = System.currentTimeMillis();

        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The selected timestamp is stored as the formatted date string. That same string
                // is shown, passed back to mDatePicker.show on the next tap, and sent in the
                // account request.
                birthday = DateUtils.formatDate(timestamp, false);
                birthdayTv.setText(birthday);
                updateSecondNextBtn();
            }
        }, beginTimestamp, endTimestamp);


        // The picker cannot be cancelled from outside, shows dates only, does not wrap its wheels,
        // and opens without animation.
        mDatePicker.setCancelable(false);
        mDatePicker.setCanShowPreciseTime(false);
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(false);
    }

    private void showSheetDialog() {

        // The guard covers calls made before initBasicInfo has created the fragment.
        if (cityChooserBottomSheetFragment != null) {
            cityChooserBottomSheetFragment.show(getSupportFragmentManager(), "city_choose_dialog_fragment");
        }
    }
}
