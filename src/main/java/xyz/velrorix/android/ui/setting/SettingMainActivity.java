/*
 * Acts as the settings hub. initViews makes this activity the click listener for each entry row
 * and for the exit button, then fills in the cache-size label. onClick sends each view id to
 * another screen, clears the cache, or opens the logout confirmation. After clearing, the code
 * calls updateMemCache again so the label shows the new size.
 */
package xyz.velrorix.android.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrorix.lib.toast.ToastUtils;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.R;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.MyInviteCodeActivity;
import xyz.velrorix.android.ui.about.AboutActivity;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.dialog.VelroRixBaseDialog;
import xyz.velrorix.android.util2.CacheManager;

public class SettingMainActivity extends VelroRixBaseActivity implements View.OnClickListener {
    private VelroRixCommonTitleBar titleBar;


    public static void start(Activity activity) {
        activity.startActivity(buildIntent(activity));
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, SettingMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_setting_activity);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftBack(this);
        initViews();
    }

    private void initViews() {
        ((LinearLayout)findViewById(R.id.entrance_user_profile)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.entrance_user_education)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.entrance_user_invite_code)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.user_account_safety)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.common_question_entrance)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.about_velrorix_entrance)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.clean_cache_entrance)).setOnClickListener(this);
        ((TextView)findViewById(R.id.btn_exit)).setOnClickListener(this);
        // The cache size is read once when the screen opens and again only after a clear.
        updateMemCache();

    }

    private void updateMemCache() {
        TextView totalMemCacheView = findViewById(R.id.total_mem_cache);
        // If getTotalCacheSize throws, totalCache stays null and setText(null) leaves the label
        // empty.
        String totalCache = null;
        try {
            totalCache = CacheManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        totalMemCacheView.setText(totalCache);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.entrance_user_profile:
                SettingUserProfileActivity.start(this);
                break;
            case R.id.entrance_user_education:
                EducationInfoActivity.start(this);
                break;
            case R.id.user_account_safety:
                UserAccountSaftyInfoActivity.start(this);
                break;
            // The common-question row is registered but does nothing yet.
            case R.id.common_question_entrance:
                break;
            case R.id.about_velrorix_entrance:
                AboutActivity.start(this);
                break;
            case R.id.clean_cache_entrance:
                // clearAllCache is called directly between showLoading and hideLoading, and
                // updateMemCache then reads the size again for the label.
                showLoading();
                CacheManager.clearAllCache(this);
                ToastUtils.makeText(this, "").show();
                hideLoading();
                updateMemCache();
                break;
            case R.id.btn_exit:
                showConfirmLogoutDialog();
                break;
            case R.id.entrance_user_invite_code:
                MyInviteCodeActivity.start(this);
                break;
        }
    }

    private void showConfirmLogoutDialog() {
        final VelroRixBaseDialog dialog = new VelroRixBaseDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_logout_app, null);
        TextView cancelBtn = dialogView.findViewById(R.id.dialog_cancel_btn);
        TextView sureBtn = dialogView.findViewById(R.id.dialog_sure_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout dismisses the dialog, broadcasts the logout, then starts MainActivity.
                // Unlike the account-deletion flow, this activity isn't finished here.
                dialog.dismiss();
                AccountStateReceiver.sendLogout(SettingMainActivity.this);
                MainActivity.start(SettingMainActivity.this);
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }
}
