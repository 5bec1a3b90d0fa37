/*
 * A bottom-tab item that inflates a layout with an icon, a title, a red dot and a message counter,
 * and swaps the icon between a default and a checked drawable. initialize loads both drawables and
 * the title from resource ids; setChecked then picks which drawable is shown and marks the title
 * selected. setDefaultDrawable and setSelectedDrawable replace a drawable but repaint only when it
 * matches the current checked state, which mChecked records.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import xyz.velrorix.android.R;

public class IconTitleItemView extends BaseTabItem {

    private String titleStr;
    private Drawable mDefaultDrawable;

    private Drawable mCheckedDrawable;

    /**
     * Last value passed to setChecked; lets the drawable setters tell whether the drawable being
     * replaced is the one on screen.
     */
    private boolean mChecked;

    private ImageView mIcon;

    private TextView mTtile;

    private TextView redDot;

    private TextView msgCount;


    /**
     * 通过代码创建
     */
    public IconTitleItemView(Context context) {
        this(context, null);
    }

    /**
     * 通过XML创建
     */
    public IconTitleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated views become children of this item, which the
        // findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.velrorix_tab_item_icon_with_title, this, true);
        mIcon = findViewById(R.id.icon);
        mTtile = findViewById(R.id.title);
        redDot = findViewById(R.id.red_dot);
        msgCount = findViewById(R.id.msg_count);
    }

    /**
     * Arguments are resource ids, not drawables or text. Until this runs both drawables are null,
     * so an earlier setChecked leaves the icon empty.
     */
    public void initialize(int defaultDrawable, int checkedDrawable, int title) {
        mDefaultDrawable = ContextCompat.getDrawable(getContext(), defaultDrawable);
        mCheckedDrawable = ContextCompat.getDrawable(getContext(), checkedDrawable);
        titleStr = getContext().getResources().getString(title);
        setTitle(titleStr);
    }

    @Override
    public void setChecked(boolean isChecked) {
        mIcon.setImageDrawable(isChecked ? mCheckedDrawable : mDefaultDrawable);
        // Marks the title selected so that any selected-state styling on it follows the checked
        // state.
        mTtile.setSelected(isChecked);
        mChecked = isChecked;
    }

    @Override
    public void setMessageNumber(int number) {
        // Example: 5 shows "5", 100 shows "99+", and 0 or a negative number hides the counter with
        // GONE, so it takes no space.
        if (number > 0) {
            msgCount.setVisibility(View.VISIBLE);
            String numValue = String.valueOf(number);
            if (number > 99) {
                numValue = "99+";
            }
            msgCount.setText(numValue);
        } else {
            msgCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHasMessage(boolean hasMessage) {
        // INVISIBLE keeps the dot's space in the layout, unlike the counter, which uses GONE.
        redDot.setVisibility(hasMessage ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public String getTitle() {
        return "no title";
    }

    @Override
    public void setTitle(String title) {
        mTtile.setText(title);
    }

    @Override
    public void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
        // Repaints only when unchecked; while checked, the new default waits for the next
        // setChecked(false).
        if (!mChecked) {
            mIcon.setImageDrawable(drawable);
        }
    }

    @Override
    public void setSelectedDrawable(Drawable drawable) {
        mCheckedDrawable = drawable;
        if (mChecked) {
            mIcon.setImageDrawable(drawable);
        }
    }
}
