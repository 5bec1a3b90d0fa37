/*
 * Shows the education info screen, which has four rows: real name, school, major and entrance
 * time. Tapping any row starts EditEducationInfoActivity for a result with
 * EDIT_EDUCATION_REQUEST_CODE. The back button doesn't close the screen directly; it opens a
 * confirm dialog, and that dialog's confirm button finishes the activity. The right title button
 * finishes at once.
 */
package xyz.velrorix.android.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.dialog.VelroRixBaseDialog;

public class EducationInfoActivity extends VelroRixBaseActivity implements View.OnClickListener{
    private VelroRixCommonTitleBar titleBar;
    public static void start(Activity activity) {
        activity.startActivity(buildIntent(activity));
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, EducationInfoActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_education_info);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes through the confirm dialog instead of calling finish directly.
                showSaveDialog();
            }
        });
        titleBar.addTextBtn(VelroRixCommonTitleBar.BTN_RIGHT, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initViews();
    }

    /**
     * All four rows share this activity as their listener; onClick tells them apart by view id.
     */
    private void initViews() {
        ((LinearLayout)findViewById(R.id.real_name_entrance)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.school_entrance)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.major_entrance)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.school_entrance_time)).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.real_name_entrance:
            case R.id.school_entrance:
            case R.id.major_entrance:
            case R.id.school_entrance_time:
                // Each row opens the same wizard, which starts at its first page; the tapped row
                // isn't passed along.
                EditEducationInfoActivity.startForResult(this, EditEducationInfoActivity.EDIT_EDUCATION_REQUEST_CODE);
                break;
        }
    }

    private void showSaveDialog() {
        final VelroRixBaseDialog dialog = new VelroRixBaseDialog(this);
        // Outside taps can't close the dialog; cancel dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_save_education_info, null);
        TextView cancel = dialogView.findViewById(R.id.dialog_cancel_btn);
        TextView sure = dialogView.findViewById(R.id.dialog_sure_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm finishes the activity, which discards the screen without saving anything
                // here.
                finish();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }
}
