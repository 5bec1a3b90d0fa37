// Stand-in for SmartRefreshLayout 1.x's FalsifyHeader (not served here): an invisible header, for screens that draw
// their own pull feedback (e.g. by stretching a background from OnMultiPurposeListener.onHeaderMoving); it only
// gives the layout its pull height.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class FalsifyHeader extends View implements RefreshHeader {

    public FalsifyHeader(Context context) {
        this(context, null);
    }

    public FalsifyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getView() {
        return this;
    }
}
