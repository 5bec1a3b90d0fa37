/*
 * Supplies no call or result transformers. Both lists are Collections.emptyList(), which is
 * immutable, so callers cannot add to them.
 */
package xyz.velrorix.android.data;

import java.util.Collections;
import java.util.List;

import xyz.velrorix.android.network.CallTransformer;
import xyz.velrorix.android.network.TransformerRegistry;

/**
 * 不做任何转换的 TransformerSet
 */
public class EmptyTransformerSet implements TransformerRegistry.TransformerSet {
    @Override
    public List<CallTransformer> getCallTransformers() {
        return Collections.emptyList();
    }

    @Override
    public List<CallTransformer> getResultTransformers() {
        return Collections.emptyList();
    }
}
