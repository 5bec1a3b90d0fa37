/*
 * Hosts the profile screen for one user by placing UserProfileFragmentNew in a container. Callers
 * go through start or buildIntent, which put the user id in the intent under KEY_USER_ID. onCreate
 * reads that id back and passes it to the fragment in activity mode.
 */
package xyz.velrorix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jaeger.library.StatusBarUtil;

import xyz.velrorix.android.R;

public class UserProfileActivityNew extends VelroRixBaseActivity {


    /**
     * Extra key written by buildIntent and read in onCreate; both must use this same constant.
     */
    public static final String KEY_USER_ID = "key_user_id";

    private String userId;
    private Fragment profileFragment;

    public static void start(Context context, String userId) {
        context.startActivity(buildIntent(context, userId));
    }

    public static Intent buildIntent(Context context, String userId) {
        Intent intent = new Intent(context, UserProfileActivityNew.class);
        intent.putExtra(KEY_USER_ID, userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentForImageView(this, null);
        setContentView(R.layout.velrorix_layout_user_profile);

        // Without the extra this is null, and it is passed to the fragment unchanged.
        userId = getIntent().getStringExtra(KEY_USER_ID);
        // On recreation the fragment manager restores the fragment, so it is not added a second
        // time; profileFragment stays null in that case.
        if (savedInstanceState == null) {
            profileFragment = UserProfileFragmentNew.newInstance(userId, UserProfileFragmentNew.TYPE_ACTIVITY);
            // commitAllowingStateLoss lets the transaction go ahead even if the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.user_profile_fragment_container, profileFragment).commitAllowingStateLoss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
