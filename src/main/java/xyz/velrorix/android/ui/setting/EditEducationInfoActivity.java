/*
 * Runs a four-step wizard that collects real name, school, major and entrance year, one page each,
 * in a pager that can't be swiped. On each page the next arrow turns active only while that page's
 * field has text, and a tap moves the pager to currentItem + 1. The back button goes to the
 * previous page, or finishes the activity from the first one. On the last page the right title
 * button appears. Tapping it returns all four field texts under RESULT_KEYS with RESULT_OK.
 * currentItem is written by the page-change listener and read by the back, next and page logic.
 */
package xyz.velrorix.android.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.adapter.MyViewPagerAdapter;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBtn;
import xyz.velrorix.android.ui.widget.VelroRixViewPager;

public class EditEducationInfoActivity extends VelroRixBaseActivity {
    private VelroRixCommonTitleBar titleBar;
    private VelroRixViewPager viewPager;
    private List<View> viewList = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private VelroRixCommonTitleBtn rightSureBtn;
    /**
     * Index of the visible page. Only onPageSelected writes it, and the back and next handlers
     * work out their target page from it.
     */
    private int currentItem = 0;

    /**
     * EducationInfoActivity passes this request code when it launches the wizard.
     */
    public static final int EDIT_EDUCATION_REQUEST_CODE = 1;
    // 返回结果里四步填写内容的键，依次对应四个页面
    public static final String[] RESULT_KEYS = {"real_name", "school", "major", "entrance_year"};

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(buildIntent(activity), requestCode);
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, EditEducationInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_edit_education);
        titleBar = findViewById(R.id.titlebar);
        viewPager = findViewById(R.id.vp);

        viewPager.setScrollable(false);

        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: on page 2 the back button selects page 1. On page 0 the target is -1,
                // so the activity finishes without calling setResult, and the caller gets
                // RESULT_CANCELED.
                int preCurrentItem = currentItem - 1;
                if (preCurrentItem < 0) {
                    finish();
                } else {
                    viewPager.setCurrentItem(preCurrentItem);
                }
            }
        });
        // The returned button is kept so onPageSelected can show it only on the last page.
        rightSureBtn = titleBar.addTextBtn(VelroRixCommonTitleBar.BTN_RIGHT, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // Each page's R.id.edit field is read by index, so RESULT_KEYS[i] must match the
                // order in which the pages are added below. Any field left empty is returned as an
                // empty string.
                for (int i = 0; i < RESULT_KEYS.length; i++) {
                    data.putExtra(RESULT_KEYS[i], ((EditText) viewList.get(i).findViewById(R.id.edit)).getText().toString());
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // The button stays hidden until the last page is selected.
        rightSureBtn.setVisibility(View.GONE);
        // This add order fixes the page indices 0 to 3 that RESULT_KEYS and the position check in
        // onPageSelected depend on.
        viewList.add(initRealName());
        viewList.add(initSchoolName());
        viewList.add(initMajorName());
        viewList.add(initSchoolEntranceTime());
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
                // 3 is the index of the entrance-time page, the last one added. It must change if
                // pages are added or removed.
                if (position == 3) {
                    rightSureBtn.setVisibility(View.VISIBLE);
                } else {
                    rightSureBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private View initRealName() {
        View v = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_edit_education_step_1_real_name, null);
        EditText edit = v.findViewById(R.id.edit);
        final ImageView next = v.findViewById(R.id.next);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the field greys the arrow and removes its listener, so an empty step
                // can't be skipped.
                if (TextUtils.isEmpty(charSequence)) {
                    next.setImageResource(R.mipmap.next_step_unactive);
                    next.setOnClickListener(null);
                } else {
                    next.setImageResource(R.mipmap.next_step_active);
                    // A new listener is set on every non-empty change. It reads currentItem at
                    // click time, so on page 0 a tap selects page 1.
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(currentItem + 1);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return v;
    }

    private View initSchoolName() {
        View v = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_edit_education_step_2_school, null);
        final EditText edit = v.findViewById(R.id.edit);
        final ImageView next = v.findViewById(R.id.next);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This uses the same gating as the real-name step: no text gives no click
                // listener, and any text gives an arrow that advances one page.
                if (TextUtils.isEmpty(charSequence)) {
                    next.setImageResource(R.mipmap.next_step_unactive);
                    next.setOnClickListener(null);
                } else {
                    next.setImageResource(R.mipmap.next_step_active);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(currentItem + 1);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return v;
    }

    private View initMajorName() {
        View v = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_edit_education_step_3_major, null);
        final EditText edit = v.findViewById(R.id.edit);
        final ImageView next = v.findViewById(R.id.next);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This uses the same gating as the earlier steps and moves on to the entrance-time
                // page.
                if (TextUtils.isEmpty(charSequence)) {
                    next.setImageResource(R.mipmap.next_step_unactive);
                    next.setOnClickListener(null);
                } else {
                    next.setImageResource(R.mipmap.next_step_active);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(currentItem + 1);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return v;
    }

    private View initSchoolEntranceTime() {
        View v = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_edit_education_step_4_entrance_time, null);
        final EditText edit = v.findViewById(R.id.edit);
        final ImageView next = v.findViewById(R.id.next);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // On the last step the arrow's image changes, but it never gets a click listener.
                // Finishing goes through the title button that onPageSelected shows.
                if (TextUtils.isEmpty(charSequence)) {
                    next.setImageResource(R.mipmap.next_step_unactive);
                    next.setOnClickListener(null);
                } else {
                    next.setImageResource(R.mipmap.next_step_active);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return v;
    }
}
