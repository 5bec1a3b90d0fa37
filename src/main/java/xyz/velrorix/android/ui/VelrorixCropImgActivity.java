/*
 * Crops an image, given as a file path extra, to a square by hosting a UCrop fragment and writing
 * the crop to a new jpg in the picture directory. buildIntent supplies the source path, onCreate
 * sets up the source and target URIs and the fragment, and the select button starts the crop. When
 * the fragment reports that the crop is done, the target path goes back to the caller with
 * RESULT_OK; the cancel button just finishes.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.StorageUtils;

public class VelrorixCropImgActivity extends VelroRixBaseActivity implements UCropFragmentCallback {

	public static final String KEY_FILE_PATH = "key_file_path";
	public static final String KEY_CROPED_RESULT_PATH = "key_croped_result_file_path";

	FrameLayout cropImageContainer;
	private UCropFragment uCropFragment;
	private String targetFilePath;

	public static Intent buildIntent(Activity activity, String filePath){
		Intent intent = new Intent(activity,VelrorixCropImgActivity.class);
		intent.putExtra(KEY_FILE_PATH,filePath);
		return intent;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velrorix_layout_crop_image);
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		cropImageContainer = findViewById(R.id.crop_image_container);
		String filePath = getIntent().getStringExtra(KEY_FILE_PATH);
		Uri imgUri = Uri.parse("file://" + filePath);
		// The output name is the current time in milliseconds plus ".jpg", so each crop goes to a
		// new file.
		targetFilePath = StorageUtils.getPicFilePath(this,System.currentTimeMillis()+".jpg");
		Uri targetUri = Uri.parse("file://" + targetFilePath);

		UCrop.Options options = new UCrop.Options();
		options.setHideBottomControls(true);
		// Bottom controls are hidden, the ratio is fixed at 1:1, and the result is capped at the
		// screen's width and height.
		uCropFragment = UCrop.of(imgUri, targetUri)
				.withOptions(options)
				.withAspectRatio(1,1)
				.withMaxResultSize(DensityUtils.getScreenWidth(this),DensityUtils.getScreenHeight(this))
				.getFragment();
		// Committed allowing state loss, so adding the fragment does not throw if the activity
		// state has already been saved.
		getSupportFragmentManager().beginTransaction().add(R.id.crop_image_container,uCropFragment).commitAllowingStateLoss();
		findViewById(R.id.select_crop_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Starts the crop and save; the outcome arrives through onCropFinish.
				uCropFragment.cropAndSaveImage();
			}
		});

	}

	/**
	 * The fragment's loader requests are ignored and no progress is shown.
	 */
	@Override public void loadingProgress(boolean showLoader) {

	}

	/**
	 * The result object is not read; the target path chosen in onCreate is returned under
	 * KEY_CROPED_RESULT_PATH before the activity finishes.
	 */
	@Override public void onCropFinish(UCropFragment.UCropResult result) {
		Intent intent = new Intent();
		intent.putExtra(KEY_CROPED_RESULT_PATH,targetFilePath);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
}
