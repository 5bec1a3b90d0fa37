/*
 * Shows a dialog anchored to the bottom of the screen with year, month and day wheels limited to a
 * range. When the confirm button is tapped, it reports the chosen day as a local-midnight
 * timestamp. The constructor orders the range and builds the whole dialog once, and show() loads a
 * starting time. Each wheel change runs readPickers and then updatePickers, so the Calendar
 * selected holds the state and every wheel's bounds are recomputed from it. After onDestroy the
 * dialog is null, and show and setCancelable do nothing.
 */
package xyz.velrorix.android.ui.widget.picker.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.DateUtils;
import xyz.velrorix.android.util2.DensityUtils;

/**
 * 底部弹出的日期选择框: 年、月、日滚轮, 可选范围 [开始时间, 结束时间].
 * 点"确定"把选中的时间戳回调给 Callback.
 */
public class CustomDatePicker {

    private final Context context;
    private final Callback callback;
    /**
     * begin and end keep the exact times passed in, including time of day. clampSelected truncates
     * only selected to midnight.
     */
    private final Calendar begin = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();

    /**
     * Set to null by onDestroy. show and setCancelable check for null before using it.
     */
    private Dialog dialog;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        this.context = context;
        this.callback = callback;
        // min and max put the arguments in order, so the two bounds may be passed either way
        // round.
        begin.setTimeInMillis(Math.min(beginTimestamp, endTimestamp));
        end.setTimeInMillis(Math.max(beginTimestamp, endTimestamp));
        // The dialog is built eagerly, so setCancelable works right after construction, before the
        // first show.
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView, which comes at the end of this
        // method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        RelativeLayout titleBar = new RelativeLayout(context);
        int padding = DensityUtils.dp2px(context, 16);
        TextView cancelBtn = createText("取消", R.color.tv_848484);
        cancelBtn.setPadding(padding, padding, padding, padding);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(cancelBtn, cancelParams);

        TextView sureBtn = createText("确定", R.color.velrorix_color_highlight);
        sureBtn.setPadding(padding, padding, padding, padding);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports selected, which already holds the clamped, midnight-truncated date from
                // show or from the last wheel change.
                if (callback != null) {
                    callback.onTimeSelected(selected.getTimeInMillis());
                }
                dialog.dismiss();
            }
        });
        RelativeLayout.LayoutParams sureParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sureParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(sureBtn, sureParams);
        content.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        // All three wheels share this listener. Any change rebuilds selected from every wheel,
        // then resets each wheel's min, max and value, because a new year or month can change
        // which months and days are allowed.
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readPickers();
                updatePickers();
            }
        };
        // The order of the add calls sets the columns from left to right: year, month, day.
        yearPicker = createPicker(pickers, changeListener);
        monthPicker = createPicker(pickers, changeListener);
        dayPicker = createPicker(pickers, changeListener);
        content.addView(pickers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private NumberPicker createPicker(LinearLayout parent, NumberPicker.OnValueChangeListener listener) {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the soft keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(listener);
        // A width of zero with weight 1 splits the row into three equal columns.
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private TextView createText(String text, int colorRes) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(context.getResources().getColor(colorRes));
        return textView;
    }

    /**
     * One flag controls both back-button cancel and cancel by touching outside the dialog.
     */
    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    /**
     * 只选年、月、日, 不显示时、分
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
    }

    /**
     * 滚轮到头后不循环
     */
    public void setScrollLoop(boolean scrollLoop) {
    }

    /**
     * 弹出时没有滑入动画
     */
    public void setCanShowAnim(boolean canShowAnim) {
    }

    /**
     * Clamping runs before updatePickers, so the wheel bounds come from an in-range date. Example:
     * with a range from March 15 of one year to June 10 of the next, a timestamp before the range
     * becomes March 15 at 00:00. The wheels then show both years, months 3 to 12 and days 15 to
     * 31.
     */
    public void show(long timestamp) {
        if (dialog == null) {
            return;
        }
        selected.setTimeInMillis(timestamp);
        clampSelected();
        updatePickers();
        dialog.show();
    }

    /**
     * @param dateStr yyyy-MM-dd; 解析不了时停在开始时间
     */
    public void show(String dateStr) {
        // parseDate returns 0 on failure. The test falls back to begin for any result that is not
        // positive, not only for a failed parse.
        long timestamp = DateUtils.parseDate(dateStr, false);
        show(timestamp > 0 ? timestamp : begin.getTimeInMillis());
    }

    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Rebuilds selected from the wheel values. The day is first capped to the length of the chosen
     * month. Example: wheels at year 2021, month 2, day 31 give February 28 instead of rolling
     * over into March.
     */
    private void readPickers() {
        int year = yearPicker.getValue();
        // The wheels show months 1 to 12, while Calendar months start at 0.
        int month = monthPicker.getValue() - 1;
        Calendar firstOfMonth = Calendar.getInstance();
        // clear() removes the current time of day that getInstance filled in. Only the year and
        // month then decide getActualMaximum.
        firstOfMonth.clear();
        firstOfMonth.set(year, month, 1);
        int day = Math.min(dayPicker.getValue(), firstOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Clearing first leaves selected at local midnight of the chosen day before clampSelected
        // runs.
        selected.clear();
        selected.set(year, month, day);
        clampSelected();
    }

    /**
     * Pulls selected back into begin to end, then truncates it to 00:00:00.000. Truncation runs
     * after the range checks, so a value set to begin or end also ends at the start of its day.
     */
    private void clampSelected() {
        if (selected.before(begin)) {
            selected.setTimeInMillis(begin.getTimeInMillis());
        }
        if (selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
        selected.set(Calendar.HOUR_OF_DAY, 0);
        selected.set(Calendar.MINUTE, 0);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 按选中的时间和可选范围刷新各滚轮的取值范围
     */
    private void updatePickers() {
        int year = selected.get(Calendar.YEAR);
        // Converted to 1 to 12 to match what the month wheel shows.
        int month = selected.get(Calendar.MONTH) + 1;
        int day = selected.get(Calendar.DAY_OF_MONTH);

        boolean firstYear = year == begin.get(Calendar.YEAR);
        boolean lastYear = year == end.get(Calendar.YEAR);
        // Month and day bounds narrow only at the edges of the range. Months start at begin's
        // month only in begin's year, and days start at begin's day only in begin's year and
        // month. The same holds for end. Example: with begin on March 15 and selected on May 2 of
        // the same year, months run 3 to 12 and days 1 to 31.
        boolean firstMonth = firstYear && month == begin.get(Calendar.MONTH) + 1;
        boolean lastMonth = lastYear && month == end.get(Calendar.MONTH) + 1;

        setRange(yearPicker, begin.get(Calendar.YEAR), end.get(Calendar.YEAR), year);
        setRange(monthPicker, firstYear ? begin.get(Calendar.MONTH) + 1 : 1,
                lastYear ? end.get(Calendar.MONTH) + 1 : 12, month);
        setRange(dayPicker, firstMonth ? begin.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH), day);
    }

    /**
     * Sets min, then max, then value. max is raised to at least min and value is clamped into that
     * span, so a wheel never gets an inverted range or an out-of-range value. Wrapping is switched
     * off last, after the range is set, so the wheels stop at their ends instead of looping.
     */
    private void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(Math.max(min, max));
        picker.setValue(Math.max(min, Math.min(value, max)));
        picker.setWrapSelectorWheel(false);
    }

    public interface Callback {
        /**
         * The timestamp is local midnight of the picked day and lies within the day range given to
         * the constructor.
         */
        void onTimeSelected(long timestamp);
    }
}
