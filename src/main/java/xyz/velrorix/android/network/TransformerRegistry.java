/*
 * Holds one global TransformerSet that supplies the call and result transformer lists.
 * setTransformers rejects null, returning false and keeping the previous set. getTransformers
 * returns null until a set is installed.
 */
package xyz.velrorix.android.network;

import java.util.List;

public class TransformerRegistry {

    public static boolean setTransformers(TransformerSet transformers) {
        if (transformers == null) {
            return false;
        }
        TransformerRegistry.transformers = transformers;
        return true;
    }

    private static TransformerSet transformers;

    public static TransformerSet getTransformers() {
        return transformers;
    }


    public interface TransformerSet {
        List<CallTransformer> getCallTransformers();
        List<CallTransformer> getResultTransformers();
    }
}
