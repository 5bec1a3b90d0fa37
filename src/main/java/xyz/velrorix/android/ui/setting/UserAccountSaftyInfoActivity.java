/*
 * Shows the account security page, whose single entry opens the account deletion screen. The title
 * bar back button is bound to this activity, and clicks on the entry are handled in onClick.
 */
package xyz.velrorix.android.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;

public class UserAccountSaftyInfoActivity extends VelroRixBaseActivity implements View.OnClickListener {

    private VelroRixCommonTitleBar titleBar;

    public static void start(Activity activity) {
        Intent intent = buildIntent(activity);
        activity.startActivity(intent);
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, UserAccountSaftyInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_account_safty_info);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftBack(this);
        initViews();
    }

    private void initViews() {
        LinearLayout layout = findViewById(R.id.account_safty_entrane);
        layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_safty_entrane) {
            DelUserAccountActivity.start(this);
        }
    }
}
