// Stand-in for RongCloud IMKit's io.rong.imkit.widget.ProviderContainerView (SDK not served here): the frame a
// message cell's content view goes into.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProviderContainerView extends FrameLayout {
    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
