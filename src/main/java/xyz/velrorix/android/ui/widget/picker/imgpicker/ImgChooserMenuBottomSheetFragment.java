/*
 * Builds a bottom sheet menu with camera, album and cancel rows, entirely in code and with no
 * layout resource. onCreateView stacks rows and gray dividers into a vertical LinearLayout through
 * addMenuItem and addDivider, and ChangeProfileBgSheetFragment reuses both helpers. Each row's
 * click goes to the optional listener and then dismisses the sheet. A listener set after a tap
 * does not receive that tap.
 */
package xyz.velrorix.android.ui.widget.picker.imgpicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.DensityUtils;

/**
 * 选图片的底部菜单: 拍照 / 从相册选择 / 取消. 点任一项后回调并关闭.
 */
public class ImgChooserMenuBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * May be null, and every row checks for that before calling it. The sheet closes either way.
     */
    private OnMenuItemClickListener clickListener;

    public static ImgChooserMenuBottomSheetFragment newInstance() {
        return new ImgChooserMenuBottomSheetFragment();
    }

    public void setClickListener(OnMenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);

        addMenuItem(menu, "拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCameraClick();
                }
                dismiss();
            }
        });
        // A thin 1 dp line separates the two picking actions. The 8 dp gap below sets cancel
        // apart.
        addDivider(menu, 1);
        addMenuItem(menu, "从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAlblumClick();
                }
                dismiss();
            }
        });
        addDivider(menu, 8);
        addMenuItem(menu, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCancelClick();
                }
                dismiss();
            }
        });
        return menu;
    }

    /**
     * Appends a full-width row 56 dp tall with centered 16 sp text. The listener sits on the whole
     * row, so a tap anywhere in its area counts. Rows appear top to bottom in call order, mixed
     * with any dividers added between the calls.
     */
    static void addMenuItem(LinearLayout menu, String text, View.OnClickListener listener) {
        Context context = menu.getContext();
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(context.getResources().getColor(R.color.tv_242424));
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(listener);
        menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, 56)));
    }

    /**
     * Appends a full-width gray strip heightDp tall. Math.max keeps it at least 1 px, so a height
     * that converts to less than one pixel still draws a visible line.
     */
    static void addDivider(LinearLayout menu, int heightDp) {
        View divider = new View(menu.getContext());
        divider.setBackgroundColor(Color.parseColor("#F2F2F2"));
        menu.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, DensityUtils.dp2px(menu.getContext(), heightDp))));
    }

    public interface OnMenuItemClickListener {
        void onCameraClick();

        void onAlblumClick();

        void onCancelClick();
    }
}
