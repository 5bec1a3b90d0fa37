/*
 * Bottom sheet where the user picks a province and then a city from two NumberPicker wheels;
 * confirming reports the pair to OnCityChooseListener. Data comes from GlobalDataMananger: the
 * province list fills the left wheel, and each province change reloads the right wheel through
 * showCities. showCities also fills the cities field that the confirm handler reads. In change
 * mode the wheels start at the account's stored location, a province and city separated by a
 * space. With an empty province list the sheet shows only a loading hint and starts a reload.
 */
package xyz.velrorix.android.ui.widget.picker.citypicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.AccountBean;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.manager.GlobalDataMananger;
import xyz.velrorix.android.util2.DensityUtils;

/**
 * 选择所在地: 省、市两列滚轮, 数据是启动时缓存的城市列表 (MMKV global_cities).
 * MODE_CHOOSE 首次选择; MODE_CHANGE 修改, 滚轮先停在账号当前的所在地("省 市").
 */
public class CityChooserBottomSheetFragment extends BottomSheetDialogFragment {

    public static final int MODE_CHOOSE = 1;
    public static final int MODE_CHANGE = 2;
    /**
     * The mode travels in the fragment arguments, which are kept when the fragment is recreated.
     */
    private static final String KEY_MODE = "key_mode";

    private OnCityChooseListener cityChooseListener;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    /**
     * Both start empty, so the confirm handler can check lengths even when no wheels were built.
     */
    private String[] provinces = new String[0];
    private String[] cities = new String[0];

    public static CityChooserBottomSheetFragment newInstance(int mode) {
        CityChooserBottomSheetFragment fragment = new CityChooserBottomSheetFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCityChooseListener(OnCityChooseListener cityChooseListener) {
        this.cityChooseListener = cityChooseListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Missing arguments or a missing key mean MODE_CHOOSE.
        int mode = getArguments() == null ? MODE_CHOOSE : getArguments().getInt(KEY_MODE, MODE_CHOOSE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        RelativeLayout titleBar = new RelativeLayout(context);
        int padding = DensityUtils.dp2px(context, 16);
        TextView cancelBtn = createText(context, "取消", R.color.tv_848484);
        cancelBtn.setPadding(padding, padding, padding, padding);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(cancelBtn, cancelParams);

        TextView title = createText(context, mode == MODE_CHANGE ? "修改所在地" : "选择所在地", R.color.tv_242424);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(title, titleParams);

        TextView sureBtn = createText(context, "确定", R.color.velrorix_color_highlight);
        sureBtn.setPadding(padding, padding, padding, padding);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // provinces is still empty when only the loading hint was built and the pickers
                // are null, so this check also keeps them from being read. Without a listener the
                // sheet just closes, and a province with no cities reports an empty city.
                if (provinces.length > 0 && cityChooseListener != null) {
                    String province = provinces[provincePicker.getValue()];
                    String city = cities.length > 0 ? cities[cityPicker.getValue()] : "";
                    cityChooseListener.onChoose(province, city);
                }
                dismiss();
            }
        });
        RelativeLayout.LayoutParams sureParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sureParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(sureBtn, sureParams);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        List<String> provinceList = GlobalDataMananger.getProvinceList();
        if (provinceList.isEmpty()) {
            // 城市列表还没缓存下来: 重新拉取, 本次提示稍后再试
            GlobalDataMananger.initCities();
            TextView hint = createText(context, "城市列表加载中，请稍后再试", R.color.tv_848484);
            hint.setGravity(Gravity.CENTER);
            root.addView(hint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(context, 160)));
            // Returns early, so provinces stays empty and both pickers stay null.
            return root;
        }
        provinces = provinceList.toArray(new String[0]);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        // Blocking descendant focus keeps each picker's inner text field from taking focus and
        // opening the keyboard.
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        provincePicker.setWrapSelectorWheel(false);
        provincePicker.setMinValue(0);
        // The range 0..n-1 matches the length of the label array, which must cover the range.
        provincePicker.setMaxValue(provinces.length - 1);
        provincePicker.setDisplayedValues(provinces);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal indexes provinces; a null city resets the city wheel to its first entry.
                showCities(provinces[newVal], null);
            }
        });
        pickers.addView(provincePicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(cityPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(pickers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String currentProvince = null;
        String currentCity = null;
        AccountBean account = mode == MODE_CHANGE ? AccountManager.getAccount() : null;
        if (account != null && !TextUtils.isEmpty(account.getCity())) {
            // Splits at the first space only: "A B" gives province A and city B. A value without a
            // space sets just the province, and the city wheel starts at 0.
            String[] parts = account.getCity().trim().split(" ", 2);
            currentProvince = parts[0];
            currentCity = parts.length > 1 ? parts[1] : null;
        }
        // indexOf returns -1 for an unknown or null province, so the wheel falls back to the first
        // province.
        int provinceIndex = Math.max(0, provinceList.indexOf(currentProvince));
        provincePicker.setValue(provinceIndex);
        showCities(provinces[provinceIndex], currentCity);
        return root;
    }

    private void showCities(String province, String selectedCity) {
        List<String> cityList = GlobalDataMananger.getCityList(province);
        // 换数据前先清掉旧的显示值, 否则新数据比旧数据少时 NumberPicker 会越界
        cityPicker.setDisplayedValues(null);
        // A null list counts as empty.
        cities = cityList == null ? new String[0] : cityList.toArray(new String[0]);
        cityPicker.setMinValue(0);
        // For an empty list the range is 0..0 with one blank label, keeping range and labels
        // consistent while cities stays empty for the confirm handler.
        cityPicker.setMaxValue(Math.max(0, cities.length - 1));
        cityPicker.setDisplayedValues(cities.length > 0 ? cities : new String[]{""});
        // Set after the range, since setting the range can change the wrapping state.
        cityPicker.setWrapSelectorWheel(false);
        int cityIndex = cityList == null ? -1 : cityList.indexOf(selectedCity);
        // An unknown or null city gives -1 and so selects the first city.
        cityPicker.setValue(Math.max(0, cityIndex));
    }

    /**
     * Shared 16sp label factory; colorRes is a colour resource id, resolved here.
     */
    private static TextView createText(Context context, String text, int colorRes) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(context.getResources().getColor(colorRes));
        return textView;
    }

    public interface OnCityChooseListener {
        /**
         * city is an empty string when the chosen province has no cities.
         */
        void onChoose(String province, String city);
    }
}
