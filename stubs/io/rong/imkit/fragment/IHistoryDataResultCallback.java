// Stand-in for RongCloud IMKit's io.rong.imkit.fragment.IHistoryDataResultCallback (SDK not served here).
package io.rong.imkit.fragment;

public interface IHistoryDataResultCallback<T> {
    void onResult(T data);

    void onError();
}
