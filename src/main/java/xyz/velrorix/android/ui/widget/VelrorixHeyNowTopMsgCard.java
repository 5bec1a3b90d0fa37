/*
 * LinearLayout, horizontal by default, with no content or behaviour of its own; the two
 * constructors allow creating it in code or from XML.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * HeyNow 顶部的消息卡片. HeynowFragment 只把它声明为字段, 目前没有创建或使用.
 */
public class VelrorixHeyNowTopMsgCard extends LinearLayout {

    public VelrorixHeyNowTopMsgCard(Context context) {
        super(context);
    }

    public VelrorixHeyNowTopMsgCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
