/*
 * Entry screen for a signed-out user, with buttons for sign-in, sign-up, the user agreement and
 * the privacy guide. A single onClick handler dispatches on view id. Sign-up first shows an invite
 * code sheet and opens the sign-up screen only after that sheet reports success; the two document
 * links open in the in-app web activity.
 */
package xyz.velrorix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.sign.SignInMainActivity;
import xyz.velrorix.android.ui.sign.SignUpMainActivity;
import xyz.velrorix.android.ui.web.VelrorixWebActivity;

public class UnLoginActivity extends VelroRixBaseActivity implements View.OnClickListener {
    private TextView tvSignIn;
    private TextView tvSignUp;

    public static void start(Context context) {
        context.startActivity(buildIntent(context));
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, UnLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar styling (transparent over the image, light mode) is applied before the layout
        // is set.
        StatusBarUtil.setTransparentForImageView(this, null);
        StatusBarUtil.setLightMode(this);
        setContentView(R.layout.velrorix_layout_un_login);

        tvSignIn = findViewById(R.id.sign_in_btn);
        tvSignUp = findViewById(R.id.sign_up_btn);

        tvSignIn.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        // All four clickable views share this activity's onClick, so each needs its own case
        // there.
        findViewById(R.id.privacy_velrorix_entrance).setOnClickListener(this);
        findViewById(R.id.user_aggrement).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_btn:
                SignInMainActivity.start(this);
                break;
            case R.id.sign_up_btn:
                // Sign-up is gated: the sheet calls onSuccess only after its invite-code check
                // passes, and only then is the sign-up screen started.
                VelrorixInviteCodeSheetFragment velrorixInviteCodeSheetFragment = VelrorixInviteCodeSheetFragment.newInstance();
                velrorixInviteCodeSheetFragment.setInviteCodeCallBack(new VelrorixInviteCodeSheetFragment.VerifyInviteCodeCallBack() {
                    @Override
                    public void onSuccess() {
                        SignUpMainActivity.start(UnLoginActivity.this, "", true);
                    }
                });
                // The tag identifies this sheet in the fragment manager.
                velrorixInviteCodeSheetFragment.show(getSupportFragmentManager(), "velrorix_code_fragment");
                break;
            case R.id.user_aggrement:
                // Opens the agreement page in the app's own web activity instead of an external
                // browser.
                VelrorixWebActivity.start(this,"http://static.example/agreement.html");
                break;
            case R.id.privacy_velrorix_entrance:
                VelrorixWebActivity.start(this,"http://static.example/privacy-guide.html");
                break;
            default:
                break;
        }

    }
}
