/*
 * Shows a pop-up menu of clickable title rows above an anchor view and reports clicks and
 * dismissal to a listener. showMenu inflates the menu layout and lets fillMenu add one row per
 * title and id pair. It then measures the content to learn its width and shows the window centered
 * horizontally over the anchor. A row click reports its title and id and then dismisses the
 * window, which in turn fires the listener's onDismiss. The window is kept in a static field that
 * each call replaces.
 */
package xyz.velrorix.android.util2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import xyz.velrorix.android.R;

public class PopupMenuHelper {

    private static PopupWindow popupWindow;

    /**
     * When a row is tapped, onMenuClicked arrives before onDismiss; when the menu closes any other
     * way, only onDismiss arrives.
     */
    public interface OnMenuActionListener {
        void onMenuClicked(String menuTitle, int menuId);
        void onDismiss();
    }

    public static void showMenu(final String[] titles, final int[] ids, View anchor,
                                final OnMenuActionListener listener) {
        final Context context = AppContextHolder.getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.im_pop_menu_content_layout, null);

        final View topArrowView = rootView.findViewById(R.id.up_pointer);
        final View bottomArrowView = rootView.findViewById(R.id.bottom_pointer);

        // Only the bottom pointer is shown, which fits a menu placed above its anchor.
        topArrowView.setVisibility(View.GONE);
        bottomArrowView.setVisibility(View.VISIBLE);

        LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.menu_container);

        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        fillMenu(titles, ids, layout, listener, popupWindow);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int anchorWidth = anchor.getWidth();

        // The background drawable, together with the outside-touchable and focusable settings,
        // lets a touch outside the window or the back key close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, and the
        // x position needs that width.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int popWindowHeight = rootView.getMeasuredHeight();
        int popWindowWidth = rootView.getMeasuredWidth();

        LinearLayout.LayoutParams topArrowParams = (LinearLayout.LayoutParams) topArrowView.getLayoutParams();
        LinearLayout.LayoutParams bottomArrowParams = (LinearLayout.LayoutParams) bottomArrowView.getLayoutParams();
        int margin = DensityUtils.dp2px(AppContextHolder.getContext(), 60);
        int anchorHalfWidth = (anchorWidth / 2);
        int popHalfWidth = (popWindowWidth / 2);
        topArrowView.setLayoutParams(topArrowParams);
        bottomArrowView.setLayoutParams(bottomArrowParams);

        int anchorY = location[1];
        int anchorHeight = anchor.getHeight();
        // dis places the menu a fixed 45 dp above the anchor's top rather than using the measured
        // height. The x passed to showAtLocation centers the menu: an anchor at 100 with width 200
        // and a menu width of 120 gives 100 + 40 = 140.
        int dis = DensityUtils.dp2px(AppContextHolder.getContext(), 45);

        // 显示在锚点上方，水平居中
        popupWindow.showAtLocation(anchor, Gravity
                .NO_GRAVITY, location[0] + (anchorWidth - popWindowWidth) / 2 , location[1] - dis);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    private static void fillMenu(final String[] titles, final int[] ids,
                                LinearLayout container, final OnMenuActionListener listener,
                                 final PopupWindow popupWindow) {
        // Mismatched title and id counts add no rows, but the window is still shown, empty.
        if(container == null || titles.length != ids.length) {
            return;
        }

        for(int index = 0; index < ids.length; index++) {
            View itemView = LayoutInflater.from(AppContextHolder.getContext())
                    .inflate(R.layout.im_pop_menu_item, container, false);

            TextView titleView = (TextView)itemView.findViewById(R.id.menu_title);
            titleView.setText(titles[index]);

            final int i = index;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onMenuClicked(titles[i], ids[i]);
                    }
                    popupWindow.dismiss();
                }
            });
            container.addView(itemView);
        }
    }

}
