/*
 * Hook that takes a call's CallParams and returns a possibly different instance;
 * TransformerRegistry holds lists of them.
 */
package xyz.velrorix.android.network;

public interface CallTransformer {
    /**
     * 转换Call内部信息
     */
    <T> CallParams<T> transform(CallParams<T> call);
}
