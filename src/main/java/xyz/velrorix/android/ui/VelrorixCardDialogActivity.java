/*
 * Shows a dialog-styled card with the user's avatar, ID and nickname taken from intent extras,
 * plus an invite code fetched from the user service. start packs those three values under the KEY_
 * constants and bindData reads them back. The save button asks for storage write permission and,
 * once granted, captures the card container as a bitmap and saves it to the gallery; the close
 * button finishes the activity.
 */
package xyz.velrorix.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.activity.ActivityRegistry;
import com.velrorix.lib.permission.PermissionCallback;
import com.velrorix.lib.permission.PermissionManager;
import com.velrorix.lib.toast.ToastUtils;

import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.InviteCodeMasterInfoBean;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.response.InviteCodeMasterResponse;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.BitmapUtils;
import xyz.velrorix.android.util2.StringUtils;

public class VelrorixCardDialogActivity extends VelroRixBaseActivity implements View.OnClickListener{

	/**
	 * Extra keys written by start and read by bindData; both sides must use the same constants.
	 */
	public static final String KEY_AVATAR = "user_avatar";
	public static final String KEY_NICK_NAME = "nick_name";
	public static final String KEY_ID = "user_velrorix_id";

	private ImageView imgAvatar;
	private TextView tvId;
	private TextView tvNickName;
	private ImageView btnClose;
	private TextView btnSaveImg;

	private RelativeLayout cardContainer;
	private TextView tvInviteCode;
	public static void start(Activity activity, String avatar,String nickName,  String userId){
		Intent intent = buildIntent(activity);
		intent.putExtra(KEY_AVATAR,avatar);
		intent.putExtra(KEY_ID,userId);
		intent.putExtra(KEY_NICK_NAME,nickName);
		activity.startActivity(intent);
	}

	public static Intent buildIntent(Activity originActivity){
		return new Intent(originActivity,VelrorixCardDialogActivity.class);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with ActivityRegistry before any content is set up.
		ActivityRegistry.register(this);
		setContentView(R.layout.velrorix_layout_id_img_card);

		initViews();
		// bindData needs the views found by initViews, so the order of these two calls matters.
		bindData();
	}

	private void initViews(){
		cardContainer = findViewById(R.id.card_container);
		btnClose = findViewById(R.id.close_btn);
		btnSaveImg = findViewById(R.id.save_btn);
		btnClose.setOnClickListener(this);
		btnSaveImg.setOnClickListener(this);
		imgAvatar = findViewById(R.id.avatar_img);
		tvId = findViewById(R.id.velrorix_id);
		tvNickName = findViewById(R.id.velrorix_nick_name);
		tvInviteCode = findViewById(R.id.velrorix_invite_code);
	}
	private void bindData(){
		if (getIntent() != null){
			String avatar = getIntent().getStringExtra(KEY_AVATAR);
			String id = getIntent().getStringExtra(KEY_ID);
			String nickName = getIntent().getStringExtra(KEY_NICK_NAME);

			// The ID is shown with an "ID:" prefix, e.g. a userId of 1024 displays as "ID:1024".
			tvId.setText("ID:" + id);
			tvNickName.setText(nickName);
			ImageLoaderProxy.getInstance().loadImageWithPlaceholder(this,avatar,imgAvatar,R.mipmap.avatar_default);
		}
		// The invite code is requested whether or not an intent was present, and is formatted by
		// StringUtils.formatInviteCode with 3 as its second argument.
		ServiceFactory.create(VelroRixUserService.class).getMyInviteCodeInfo()
				.enqueue(this, new BizCallback<InviteCodeMasterResponse>() {
					@Override
					public void onBizSuccess(InviteCodeMasterResponse response) {
						// Skips the update when this activity is no longer alive.
						if(!ActivityUtils.isActivityAlive(VelrorixCardDialogActivity.this)) return;
						InviteCodeMasterInfoBean dataBean = response.getData();
						tvInviteCode.setText(StringUtils.formatInviteCode(dataBean.getInvitation_code(), 3));
					}
		} );
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_btn){
			saveImg();
		} else if (v.getId() == R.id.close_btn){
			finish();
		}
	}

	/**
	 * The card is captured only inside onGranted, so nothing is written until storage write
	 * permission is granted; a denial does nothing.
	 */
	private void saveImg (){
		final PermissionCallback permissionCallback = new PermissionCallback() {

			@Override public void onGranted(List<String> grantPermissions) {
				Bitmap cardBitmap = BitmapUtils.captureView(cardContainer);
				// The confirmation toast appears only when saveBitmapToCamera returns a non-null
				// result.
				if (BitmapUtils.saveBitmapToCamera(VelrorixCardDialogActivity.this, cardBitmap) != null ) {
					ToastUtils.makeToast(VelrorixCardDialogActivity.this, "已经保存到相册目录").show();
				}
			}

			@Override
			public void onDenied(List<String> deniedPermissions) {

			}
		};

		PermissionManager.requestPermissions(
				this,
				permissionCallback,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		);
	}
}
