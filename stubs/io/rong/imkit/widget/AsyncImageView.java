// Stand-in for RongCloud IMKit's io.rong.imkit.widget.AsyncImageView (SDK not served here): an ImageView that loads
// its picture from a Uri.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {
    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
