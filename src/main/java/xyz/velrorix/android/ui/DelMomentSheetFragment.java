/*
 * Shows a bottom sheet dialog with a delete button and a cancel button for a moment, and passes
 * each tap to an optional OnMenuItemClickListener before the sheet dismisses itself. onCreateView
 * inflates the moment menu layout and wires both buttons. onStart then stretches the dialog's
 * sheet container to full height. In a posted task it also finds the sheet's BottomSheetBehavior,
 * fixes its peek height and registers a callback that turns every drag into a collapse. Callers
 * create it with newInstance and may set the listener before showing it.
 */
package xyz.velrorix.android.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.DensityUtils;

// Bottom sheet menu offering a delete action and a cancel action for a moment
public class DelMomentSheetFragment extends BottomSheetDialogFragment {

    public static DelMomentSheetFragment newInstance() {
        return new DelMomentSheetFragment();
    }

    /**
     * Assigned only in the task posted from onStart. The drag callback that reads it is registered
     * in that same task, so the field is set before the callback can fire.
     */
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Every drag start triggers a request to collapse, so dragging cannot move the
                    // sheet to another state. It remains at the peek height set in onStart.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            };

    /**
     * Optional. The click handlers skip it when null but dismiss the sheet in every case.
     */
    private OnMenuItemClickListener clickListener;

    public void setClickListener(OnMenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {

            // The sheet container is made as tall as its parent. How much of it shows is then set
            // by the peek height applied in the posted task.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        View view = getView();
        // Deferred so it runs once the view has been placed inside the dialog's CoordinatorLayout.
        // Only then does the parent's CoordinatorLayout.LayoutParams hold the BottomSheetBehavior
        // cast out below.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) (parent.getLayoutParams())).getBehavior();
                mBottomSheetBehavior = (BottomSheetBehavior) behavior;
                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                // The peek height is the value DensityUtils.dp2px yields for 187 with the
                // application context, identical on every show.
                int peekHeight = DensityUtils.dp2px(AppContextHolder.getContext(), 187.0F);

                mBottomSheetBehavior.setPeekHeight(peekHeight);
                // A transparent container leaves only the inflated layout's own background drawn.
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base dialog fragment supplies no content view, so the null branch inflates the
        // moment menu layout. initViews depends on contentView being set here first.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.del_moment_menu_bottom_sheet_layout, container, false);
        }
        initViews();
        return contentView;
    }

    private void initViews() {
        // Both ids must be present in the inflated layout, or the listener setup below fails.
        TextView delBtn = contentView.findViewById(R.id.del_menu);
        TextView cancelBtn = contentView.findViewById(R.id.cancel);

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onDelBtnClicked();
                }
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCancelClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Written by onCreateView and read by initViews.
     */
    private View contentView;


    public interface OnMenuItemClickListener {
        void onDelBtnClicked();

        void onCancelClick();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
