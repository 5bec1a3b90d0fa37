/*
 * Base class for multi-type lists that starts with an empty data list and lets subclasses register
 * item types. registItem ties each type to its generator's layout in the library's type table. It
 * also keeps the generator in sparseArray under the same type, so subclasses can look it up when
 * binding.
 */
package xyz.velrorix.android.ui.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

public abstract class VelrorixBaseAdapter<T extends MultiItemEntity>
        extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

    protected SparseArray<Generator<AbsRecyclerViewItemCardProvider>> sparseArray =
            new SparseArray<>();
    protected Context context;

    public VelrorixBaseAdapter(Context context) {
        super(new ArrayList<T>());
        this.context = context;
    }

    /**
     * SparseArray.append replaces any earlier generator under the same type, and it is only faster
     * when types are registered in increasing order.
     */
    protected void registItem(int itemType, Generator generator) {
        addItemType(itemType, generator.getLayoutId());
        sparseArray.append(itemType, generator);
    }
}
