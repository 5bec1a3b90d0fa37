/*
 * Shows a bottom sheet with two rows, pick from album and cancel, built in code with the static
 * row and divider helpers of ImgChooserMenuBottomSheetFragment. A tap calls the listener set
 * through setClickListener, if one is set, and then dismisses the sheet. The listener must
 * therefore be set before the user taps, or the tap only closes the sheet.
 */
package xyz.velrorix.android.ui.widget.picker.imgpicker;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 更换个人主页背景的底部菜单: 从相册选择 / 取消 (ImgChooserMenuBottomSheetFragment 去掉拍照)
 */
public class ChangeProfileBgSheetFragment extends BottomSheetDialogFragment {

    /**
     * Optional. When it is null, either row only dismisses the sheet.
     */
    private OnMenuItemClickListener clickListener;

    public static ChangeProfileBgSheetFragment newInstance() {
        return new ChangeProfileBgSheetFragment();
    }

    public void setClickListener(OnMenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout menu = new LinearLayout(inflater.getContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);

        // The helpers are package-private static methods, so this class has to stay in the same
        // package as ImgChooserMenuBottomSheetFragment.
        ImgChooserMenuBottomSheetFragment.addMenuItem(menu, "从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAlblumClick();
                }
                // Dismiss runs after the callback and also runs when no listener is set.
                dismiss();
            }
        });
        // An 8 dp gray gap sets the cancel row apart from the action above it.
        ImgChooserMenuBottomSheetFragment.addDivider(menu, 8);
        ImgChooserMenuBottomSheetFragment.addMenuItem(menu, "取消", new View.OnClickListener() {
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

    public interface OnMenuItemClickListener {
        void onAlblumClick();

        void onCancelClick();
    }
}
