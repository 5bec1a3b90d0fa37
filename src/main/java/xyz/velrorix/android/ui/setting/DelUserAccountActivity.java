/*
 * Lets the signed-in user delete their account. It shows one page in a pager with the account's
 * phone number and a next button. Next opens a confirmation dialog, and its confirm button sends
 * the delete-user request through ServiceFactory. On success the code shows a toast, broadcasts a
 * logout, starts MainActivity and finishes. onComplete hides the loading indicator that was shown
 * when the request started. Swiping in the pager is disabled.
 */
package xyz.velrorix.android.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.velrorix.lib.toast.ToastUtils;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.adapter.MyViewPagerAdapter;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBtn;
import xyz.velrorix.android.ui.widget.VelroRixViewPager;
import xyz.velrorix.android.ui.widget.dialog.VelroRixBaseDialog;

public class DelUserAccountActivity extends VelroRixBaseActivity{
    private VelroRixCommonTitleBar titleBar;
    private VelroRixViewPager viewPager;
    private List<View> viewList = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private VelroRixCommonTitleBtn rightSureBtn;
    /**
     * Index of the selected pager page, updated by onPageSelected; with one page it stays 0.
     */
    private int currentItem = 0;

    public static void start(Activity activity) {
        activity.startActivity(buildIntent(activity));
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, DelUserAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the education editor's layout, which supplies the titlebar and vp ids looked
        // up below.
        setContentView(R.layout.velrorix_layout_edit_education);

        titleBar = findViewById(R.id.titlebar);
        viewPager = findViewById(R.id.vp);

        // With swiping off, pages change only when code calls setCurrentItem.
        viewPager.setScrollable(false);

        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only the phone step is added, so the adapter holds a single page.
        viewList.add(initFirstView());
        pagerAdapter = new MyViewPagerAdapter(viewList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentItem);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private View initFirstView() {
        View v = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_del_account_step_1_phone, null);
        TextView tvPhone = v.findViewById(R.id.phone_info);
        // Concatenating with the empty string turns the getPhone result into text whatever its
        // type; a null reference would appear as "null".
        tvPhone.setText(AccountManager.getAccount().getPhone() + "");

        TextView tvNext = v.findViewById(R.id.next);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDelDialog();
            }
        });
        return v;
    }

    private void showDelDialog() {
        final VelroRixBaseDialog dialog = new VelroRixBaseDialog(this);
        // Outside taps can't close the dialog, so the user has to use one of its buttons.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_del_account, null);
        TextView cancel = view.findViewById(R.id.dialog_cancel_btn);
        TextView sure = view.findViewById(R.id.dialog_sure_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm starts the request without closing the dialog; cancel is the only button
                // here that calls dismiss.
                doDelAccount();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void doDelAccount() {
        // The indicator shown here is hidden in onComplete through hideUncancelableLoading, which
        // is the matching call.
        showLoading(false);
        ServiceFactory.create(VelroRixUserService.class).delUser().enqueue(new BizCallback<BaseResponse>() {
            @Override
            public void onBizSuccess(BaseResponse response) {
                showSuccessToast();
                // Logout is broadcast before MainActivity is started, so receivers update their
                // account state before the main screen comes up; finish then removes this screen.
                AccountStateReceiver.sendLogout(DelUserAccountActivity.this);
                MainActivity.start(DelUserAccountActivity.this);
                finish();
            }

            @Override
            public void onComplete(Call<BaseResponse> call) {
                super.onComplete(call);
                // super.onComplete runs first, then the loading indicator is hidden.
                hideUncancelableLoading();
            }
        });
    }

    private void showSuccessToast() {
        ToastUtils.makeText(this, getResources().getString(R.string.del_account_success)).show();
    }
}
