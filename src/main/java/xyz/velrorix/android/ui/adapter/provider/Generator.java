/*
 * Produces row providers for a list adapter: a subclass implements createProvider, generate
 * forwards to it, and getLayoutId returns the layout id fixed at construction.
 */
package xyz.velrorix.android.ui.adapter.provider;

import android.content.Context;

public abstract class Generator<VH extends AbsRecyclerViewItemCardProvider> {
    private int layoutId;
    private Class<? extends AbsRecyclerViewItemCardProvider> HOLDER_CLASS;

    public Generator(Class<? extends AbsRecyclerViewItemCardProvider> HOLDER_CLASS, int layoutId) {
        this.HOLDER_CLASS = HOLDER_CLASS;
        this.layoutId = layoutId;
    }


    /**
     * Each call goes to createProvider; whether that builds a new provider is up to the subclass.
     */
    public VH generate(Context context) {
        return createProvider(context);
    }

    public int getLayoutId() {
        return layoutId;
    }

    public abstract VH createProvider(Context context);
}
