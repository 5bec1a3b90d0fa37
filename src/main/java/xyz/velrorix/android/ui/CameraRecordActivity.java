/*
 * Hosts the recording screen. The intent carries either a user id or a fixed hey-now marker, and
 * that value goes to CameraRecordFragment with a mode derived from it. Closing plays a bottom-out
 * exit animation.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jaeger.library.StatusBarUtil;

import xyz.velrorix.android.R;

/**
 * 启动录制视频的视频拍摄界面
 */

public class CameraRecordActivity extends VelroRixBaseActivity {

    public static final String KEY_USER_ID = "key_user_id";
    private Fragment recordFragment;
    private String userId;

    /**
     * Puts a fixed marker in place of a real user id; onCreate recognises the marker and picks
     * mode 2.
     */
    public static Intent buildHeyNowIntent(Activity activity) {
        Intent intent = new Intent(activity, CameraRecordActivity.class);
        intent.putExtra(KEY_USER_ID, "_hey_now_user_id");
        return intent;
    }


    public static Intent buildIntent(Activity context, String userId) {
        Intent intent = new Intent(context, CameraRecordActivity.class);
        intent.putExtra(KEY_USER_ID, userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentForImageView(this, null);
        setContentView(R.layout.velrorix_layout_camera_record);
        userId = getIntent().getStringExtra(KEY_USER_ID);
        // The hey-now marker gives mode 2. Any other id gives mode 1, including null from an
        // intent that lacks the extra, because equals(null) is false.
        recordFragment = CameraRecordFragment.newInstance(userId, "_hey_now_user_id".equals(userId) ? 2 : 1);
        getSupportFragmentManager().beginTransaction().add(R.id.record_video_fragment_container, recordFragment).commitAllowingStateLoss();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the exit transition after finishing: no animation for the screen coming in and
     * R.anim.bottom_out for the one leaving.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.bottom_out);
    }

}
