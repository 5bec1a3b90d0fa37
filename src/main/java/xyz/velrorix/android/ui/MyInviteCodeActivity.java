/*
 * Shows the current user's invite code and how many invitations are left. At creation a
 * placeholder view is shown and the code container hidden. fetchData then requests the invite
 * info, and on success updateViewData swaps the two views, fills in the code and builds the
 * remaining-count line with the number colored.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.InviteCodeMasterInfoBean;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.response.InviteCodeMasterResponse;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.StringUtils;

public class MyInviteCodeActivity extends VelroRixBaseActivity {

    /**
     * The position of %s here is used both to format the text and to find where the colored span
     * starts, so the text before %s must match what is displayed.
     */
    private static final String INVITE_CODE_LEFT_FORMAT = "还可以邀请 %s 个人呢";

    VelroRixCommonTitleBar titleBar;
    TextView inviteCode;
    TextView inviteCodeLeftInfo;
    View myInviteCodeContainer;
    View defaultView;

    public static void start(Activity activity) {
        activity.startActivity(buildIntent(activity));
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, MyInviteCodeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_my_invite_code);
        initViews();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftBack(MyInviteCodeActivity.this);
        titleBar.setTitle("");

        inviteCode = findViewById(R.id.invite_code);
        inviteCodeLeftInfo = findViewById(R.id.invite_code_left);
        myInviteCodeContainer = findViewById(R.id.my_invite_code);
        defaultView = findViewById(R.id.my_invite_code_default);

        // The placeholder stays visible until a successful response arrives; this class handles
        // nothing else from the request.
        defaultView.setVisibility(View.VISIBLE);
        myInviteCodeContainer.setVisibility(View.GONE);

        fetchData();
    }

    private void fetchData() {
        ServiceFactory.create(VelroRixUserService.class)
                .getMyInviteCodeInfo()
                .enqueue(MyInviteCodeActivity.this, new BizCallback<InviteCodeMasterResponse>() {
                    @Override
                    public void onBizSuccess(InviteCodeMasterResponse response) {
                        // Skips updating views once the activity is no longer alive.
                        if (!ActivityUtils.isActivityAlive(MyInviteCodeActivity.this)) {
                            return;
                        }
                        updateViewData(response.getData());
                    }
                });
    }

    private void updateViewData(InviteCodeMasterInfoBean inviteCodeMasterInfo) {
        defaultView.setVisibility(View.GONE);
        myInviteCodeContainer.setVisibility(View.VISIBLE);

        inviteCode.setText(StringUtils.formatInviteCode(inviteCodeMasterInfo.getInvitation_code(), 3));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        // Remaining invitations are capacity minus used; for example, capacity 10 and used 3 give
        // 7.
        int left = inviteCodeMasterInfo.getCapacity_amount() - inviteCodeMasterInfo.getUsed_amount();
        if (left > 0) {
           spannableStringBuilder.append(String.format(INVITE_CODE_LEFT_FORMAT, String.valueOf(left)));
           // The span starts at the index of "%" in the format, which is where the number lands,
           // and covers the number's digits. For left 7 that is [6, 7); for 12 it is [6, 8).
           // INCLUSIVE_EXCLUSIVE means text inserted at the start takes the color but text at the
           // end does not.
           spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0063")), INVITE_CODE_LEFT_FORMAT.indexOf("%"), INVITE_CODE_LEFT_FORMAT.indexOf("%") + String.valueOf(left).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Zero or a negative count shows this fixed message with no colored span.
            spannableStringBuilder.append("哇！邀请名额被用光了\uD83D\uDE4C");
        }

        inviteCodeLeftInfo.setText(spannableStringBuilder);
    }

}
