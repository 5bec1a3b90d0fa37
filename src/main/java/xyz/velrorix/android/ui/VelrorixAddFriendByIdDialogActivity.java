/*
 * Shows the same add-by-ID layout as the bottom sheet, but as a full activity with a transparent
 * status bar. onCreate inflates the layout and resolves the ID input and the three result
 * containers, and finish closes the screen with a slide-out-to-bottom animation. start and
 * buildIntent give callers one way to launch it from another activity.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.widget.VerifyCodeView;

public class VelrorixAddFriendByIdDialogActivity extends VelroRixBaseActivity implements View.OnClickListener {

    public static final String KEY_ID = "user_velrorix_id";
    public static final String KEY_NICK_NAME = "nick_name";
    public static final String KEY_AVATAR = "user_avatar";

    private VerifyCodeView velrorixIdInput;
    private LinearLayout emptyContainer;
    private LinearLayout searchResult;
    private TextView unfundTv;

    public static void start(Activity activity) {
        activity.startActivity(buildIntent(activity));
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, VelrorixAddFriendByIdDialogActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar transparent before the content is set.
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.velrorix_layout_add_friend_by_id);
        initViews();
    }

    private void initViews() {
        velrorixIdInput = (VerifyCodeView) findViewById(R.id.velrorix_id);
        emptyContainer = (LinearLayout) findViewById(R.id.empty_container);
        searchResult = (LinearLayout) findViewById(R.id.search_result_container);
        unfundTv = (TextView) findViewById(R.id.unfund_hint);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that this transition replaces the default exit animation
        // for the closing screen.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    @Override
    public void onClick(View v) {

    }
}
