/*
 * Base for row providers that bind one item of type T into a BaseViewHolder, keeping the context
 * given at construction for subclasses to use.
 */
package xyz.velrorix.android.ui.adapter.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class AbsRecyclerViewItemCardProvider<T> {

    protected Context mContext;

    public static final String VIDEO_TAG = "VideoProvider";

    public AbsRecyclerViewItemCardProvider(Context mContext) {
        this.mContext = mContext;
    }

    public abstract void bindData(BaseViewHolder helper, T data);
}
